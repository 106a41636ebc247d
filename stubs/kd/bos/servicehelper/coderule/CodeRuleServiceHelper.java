package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.store.Store;

/**
 * Stand-in for the platform's code rule service: numbers that count up per entity, "ENTITY-000001",
 * "ENTITY-000002"... The last serial of each entity is a {@code bos_coderule_serial} row (entitynumber,
 * serial). Every call takes a new number.
 */
public class CodeRuleServiceHelper {

    private static final String SERIAL = "bos_coderule_serial";

    private CodeRuleServiceHelper() {
    }

    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        return nextNumber(entityNumber);
    }

    /**
     * Takes and stores a new serial, like getNumber, unlike the platform's readNumber, which only
     * shows the next number without using it up; orgId is ignored, as in the other methods here.
     */
    public static String readNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        return nextNumber(entityNumber);
    }

    public static List<String> getNumbers(String entityNumber, List<DynamicObject> dataEntities) {
        List<String> numbers = new ArrayList<>(dataEntities.size());
        for (int i = 0; i < dataEntities.size(); i++) {
            numbers.add(nextNumber(entityNumber));
        }
        return numbers;
    }

    /**
     * 为单据填入编码（number字段）
     */
    public static void injectNumbers(String entityNumber, List<DynamicObject> dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("number", nextNumber(entityNumber));
        }
    }

    private static synchronized String nextNumber(String entityNumber) {
        List<DynamicObject> serials = Store.query(SERIAL, new QFilter("entitynumber", "=", entityNumber));
        DynamicObject serial = serials.isEmpty() ? new DynamicObject(SERIAL) : serials.get(0);
        long next = serial.getLong("serial") + 1;
        serial.set("entitynumber", entityNumber);
        serial.set("serial", next);
        Store.save(serial);
        return String.format(Locale.ROOT, "%s-%06d", entityNumber.toUpperCase(Locale.ROOT), next);
    }
}
