package kd.hr.hpfs.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.store.Store;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Stand-in for the HR person-change service (hpfs): a person-change record is a {@code hpfs_chgrecord} row
 * (billid: the bill that made the change, employee: the employee id).
 */
public class PersonChgService {

    public Pair<Long, Long> getEmployeePair(Long recordId) {
        DynamicObject record = Store.get("hpfs_chgrecord", recordId);
        return record == null ? null : Pair.of(record.getLong("billid"), record.getLong("employee"));
    }
}
