package com.bun.miitmdid.supplier;

/**
 * Stand-in for the MSA OAID SDK (served by no registry): how the OAID service answers.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
