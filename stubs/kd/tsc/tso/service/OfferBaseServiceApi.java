package kd.tsc.tso.service;

import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the offer app's base offer service (tso offerBaseServiceApi): an appfile's offer is invalid when
 * it has no tso_offerbase row that is still valid.
 */
public class OfferBaseServiceApi {

    public Boolean isInvalid(Long appFileId) {
        return !hasOfferData(appFileId);
    }

    public Boolean hasOfferData(Long appFileId) {
        return !Store.query("tso_offerbase", new QFilter("appfile", "=", appFileId), new QFilter("isinvalid", "=", false)).isEmpty();
    }
}
