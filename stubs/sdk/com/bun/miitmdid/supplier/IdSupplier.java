package com.bun.miitmdid.supplier;

/**
 * Stand-in for the MSA OAID SDK (served by no registry): the identifiers the service gives.
 */
public interface IdSupplier {
    String getOAID();
}
