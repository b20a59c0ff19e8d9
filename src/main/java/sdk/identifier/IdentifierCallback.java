package sdk.identifier;

/**
 * Told by IdentifierObserver when a stored identifier changes.
 */
public interface IdentifierCallback {
    void onIdentifierChange(int identifierId, String identifierName);
}
