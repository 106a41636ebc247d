/*
 * Copies position master data onto the adverts of that position in channel 1180.
 * updateAdvertisementByPositionId loads those adverts and the position, rebuilds each advert's
 * work addresses with workaddrAssignment, overwrites its descriptive fields with advertUpdate, and
 * saves them in one batch. advertUpdate also fills in "no limit" flags whenever the position
 * leaves a range or value empty.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class AdvertUpadteHelper {
    private static final Log logger = LogFactory.getLog(AdvertUpadteHelper.class);

    //岗位修改相应广告信息
    public Boolean updateAdvertisementByPositionId(Long positionId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_adverttplex");
        HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("tspr_position");
        // A null id returns FALSE before any query runs. The two helpers above are created even
        // then.
        if (positionId == null) {
            return Boolean.FALSE;
        } else {
            //只更新该岗位在指定渠道下的广告
            List<DynamicObject> allAdverts = new ArrayList<>(10);
            // Adverts of this position in other channels are left untouched.
            QFilter selectAdvertFilter = new QFilter("position", "=", positionId).and(new QFilter("channel", "=", 1180));
            DynamicObject[] adverts = serviceHelper.loadDynamicObjectArray(selectAdvertFilter.toArray());
            QFilter selectPositionFilter = new QFilter("id", "=", positionId);
            DynamicObject position = positionServiceHelper.loadDynamicObject(selectPositionFilter.toArray());
            for (DynamicObject advert : adverts) {
                workaddrAssignment(advert, position);
                advertUpdate(advert, position);
                allAdverts.add(advert);
            }
            logger.info("allAdverts:{}", allAdverts);
            // FALSE also means that no advert matched, so callers cannot tell this case apart from
            // a null id.
            if (!allAdverts.isEmpty()) {
                serviceHelper.update(allAdverts.toArray(new DynamicObject[0]));
                logger.info("comeIn:{}", allAdverts);
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }

    }

    public void advertUpdate(DynamicObject advert, DynamicObject position) {

        advert.set("name", position.getLocaleString("name"));
        // The full name is the position's name followed by its number in parentheses.
        advert.set("fullname", position.getLocaleString("name") + "(" + position.getString("number") + ")");
        advert.set("reccategory", position.getDynamicObject("reccategory"));
        advert.set("recruscene", position.getDynamicObject("recruscene"));
        advert.set("poscategory", position.getDynamicObject("poscategory"));
        advert.set("salarytype", position.getDynamicObject("salarytype"));
        advert.set("currency", position.getDynamicObject("currency"));
        advert.set("salarydown", position.getLong("salarydown"));
        advert.set("salaryup", position.getLong("salaryup"));
        boolean isSalaryNego = position.getBoolean("issalarynego");

        // A position with both salary bounds at 0 and no negotiable flag is published as
        // negotiable. For example, down 0, up 0, flag false gives true, while down 0, up 8000
        // copies false.
        if (position.getLong("salarydown") == 0 && position.getLong("salaryup") == 0 && !isSalaryNego) {
            isSalaryNego = true;
        }

        advert.set("issalarynego", isSalaryNego);
        advert.set("holdofftyp", position.getDynamicObject("holdofftyp"));
        advert.set("workexpdown", position.getInt("workexpdown"));
        advert.set("workexpup", position.getInt("workexpup"));
        boolean isWorkExpLimit = position.getBoolean("isworkexplimit");

        // Same rule as salary: experience bounds of 0 and 0 with the limit flag off set
        // isworkexplimit to true on the advert.
        if (position.getInt("workexpdown") == 0 && position.getInt("workexpup") == 0 && !isWorkExpLimit) {
            isWorkExpLimit = true;
        }

        advert.set("isworkexplimit", isWorkExpLimit);
        DynamicObject education = position.getDynamicObject("education");
        boolean isEduLimit = position.getBoolean("isedulimit");

        // A missing education with the limit flag off also sets isedulimit to true; the education
        // value itself is copied unchanged, empty or not.
        if (HRObjectUtils.isEmpty(position.getDynamicObject("education")) && !position.getBoolean("isedulimit")) {
            isEduLimit = true;
        }

        advert.set("education", education);
        advert.set("isedulimit", isEduLimit);
        int recruitNum = position.getInt("recruitnum");
        boolean isRecnumLimit = position.getBoolean("isrecnumlimit");

        // A recruit number of 0 with the limit flag off sets isrecnumlimit to true.
        if (recruitNum == 0 && !isRecnumLimit) {
            isRecnumLimit = true;
        }

        advert.set("recruitnum", recruitNum);
        advert.set("isrecnumlimit", isRecnumLimit);
        advert.set("posrespon", position.getLocaleString("posrespon"));
        // The advert's qualification text comes from the position's anoposrequirement field, not
        // from a field of the same name.
        advert.set("posqual", position.getLocaleString("anoposrequirement"));
        // Stores the id rather than the loaded position object.
        advert.set("position", position.getLong("id"));
    }

    //工作地点信息批量赋值
    public void workaddrAssignment(DynamicObject advert, DynamicObject position) {

        DynamicObjectCollection workAddrCollection = advert.getDynamicObjectCollection("workaddr");
        // Clearing first makes repeated runs replace the rows rather than add duplicates. If the
        // position has no work addresses, the advert ends up with none.
        workAddrCollection.clear();

        if (position.getDynamicObjectCollection("workaddr").size() > 0) {
            for (int num = 0; num < position.getDynamicObjectCollection("workaddr").size(); num++) {
                // One new row is added per position row, and only its fbasedataid reference is
                // copied.
                DynamicObject workAddrDynamicObject = workAddrCollection.addNew();
                workAddrDynamicObject.set("fbasedataid", position.getDynamicObjectCollection("workaddr").get(num).getDynamicObject("fbasedataid"));
            }
        }
    }
}
