/*
 * Builds, saves, updates and queries advert application bills of entity "tssrm_advertbill" through
 * one shared data service, reached through a lazily created singleton. genAdvBillByAdvertEdit
 * turns an advert into a new unsaved bill. The bill takes its admin orgs and owning org from the
 * advert's position, the channel name and the current user, plus one entry row that carries the
 * advert's fields and id. saveAdvBillByAdvertEdit runs that build and then saveAdvertBill. The
 * query methods find bills by primary key or by the advert id held on entry rows, and each loads
 * only the fields it names.
 */
package kd.tsc.tspr.business.domain.advertising.service;

import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 广告申请数据库操作
 */
public class AdvBillTplDataHelper {
    private static final Log logger = LogFactory.getLog(AdvBillTplDataHelper.class);
    /**
     * Static and bound to "tssrm_advertbill", so every method of this helper reads and writes that
     * one entity.
     */
    private static final HRBaseServiceHelper ADVBILLTPLDATAHELPER = new HRBaseServiceHelper("tssrm_advertbill");

    private AdvBillTplDataHelper(){
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation makes that single instance creation thread-safe.
     */
    private static class AdvBillTplDataHelperHolder {
        private static final AdvBillTplDataHelper ADVBILLTPLDATAHELPER = new AdvBillTplDataHelper();
    }

    public static AdvBillTplDataHelper getInstance() {
        return AdvBillTplDataHelperHolder.ADVBILLTPLDATAHELPER;
    }

    /**
     * 生成一条新的广告申请记录
     *
     * @return 广告申请单动态对象，未保存
     */
    public DynamicObject generateEmptyAdvertBill() {
        return ADVBILLTPLDATAHELPER.generateEmptyDynamicObject();
    }

    /**
     * 保存一个广告申请单
     *
     * @param advertBill 广告申请单 为空时不保存
     */
    public void saveAdvertBill(DynamicObject advertBill) {
        // A null bill is skipped without error, so saveAdvBillByAdvertEdit can pass on the null
        // that genAdvBillByAdvertEdit returns for an empty advert.
        if (Objects.isNull(advertBill)) {
            return;
        }
        ADVBILLTPLDATAHELPER.saveOne(advertBill);
    }

    /**
     * 通过广告Id查询广告申请单
     *
     * @param advertId 广告主键id
     * @return 广告申请单动态对象 可空
     */
    public DynamicObject queryAdvertBillByAdvertId(Long advertId) {
        // The filter matches on entry rows, so a bill is found when any of its entries references
        // the advert.
        QFilter filter = new QFilter("entryentity.advertid", "=", advertId);
        // Only id and name are loaded, so other fields read from the result will not hold stored
        // values.
        return ADVBILLTPLDATAHELPER.queryOne("id,name", new QFilter[]{filter}, "createtime");
    }

    public DynamicObject queryAdvertBillDetailByAdvertId(Long advertId) {
        // Same entry-row filter as queryAdvertBillByAdvertId, but it loads id and auditstatus and
        // passes no createtime argument.
        QFilter filter = new QFilter("entryentity.advertid", "=", advertId);
        return ADVBILLTPLDATAHELPER.queryOne("id,auditstatus", new QFilter[]{filter});
    }


    /**
     * 根据advertBillId查询广告申请单动态对象
     *
     * @param billId 广告申请单id
     * @return 广告申请单动态对象详情
     */
    public DynamicObject queryAdvertBillDetailById(Long billId) {
        return ADVBILLTPLDATAHELPER.queryOne(billId);
    }


    public void updateBill(DynamicObject advertBill) {
        // An empty or null bill is skipped, so no update call is made for it.
        if (!HRObjectUtils.isEmpty(advertBill)) {
            ADVBILLTPLDATAHELPER.updateDataOne(advertBill);
        }
    }

    /**
     * 根据广告动态实体对象生成广告申请单
     *
     * @param advert 广告动态实体
     * @return 广告申请单
     */
    public DynamicObject genAdvBillByAdvertEdit(DynamicObject advert) {
        // Returns null rather than a blank bill; callers that save the result must allow for this.
        if (HRObjectUtils.isEmpty(advert)) {
            return null;
        }

        // create
        DynamicObject advertBill = generateEmptyAdvertBill();

        // basic info
        String number = CodeRuleServiceHelper.getNumber("tssrm_advertbill", advertBill, null);
        // The bill number is taken from the code rule for this entity against the new bill. Both
        // billstatus and auditstatus start at "A".
        advertBill.set("billstatus", "A");
        advertBill.set("auditstatus", "A");
        advertBill.set("billno", number);
        // The localized template's %s is filled with the advert name, for example "Java Dev" gives
        // "Java Dev广告申请单" with the default text. Locale.ROOT keeps the formatting independent of
        // the server locale.
        String billName = String.format(Locale.ROOT,
                ResManager.loadKDString("%s广告申请单",
                        "AdvertTplExCommonHelper_0", "tsc-tspr-business", new Object[0]),
                advert.getString("name"));
        advertBill.set("name", billName);

        // 权限域
        DynamicObjectCollection billAdminOrgs = advertBill.getDynamicObjectCollection("adminorgs");
        // The admin orgs come from the advert's position, not from the advert itself. Each is
        // added as a new row of the bill's own collection type, with only fbasedataid copied.
        DynamicObjectCollection adminOrgs = advert.getDynamicObject("position").getDynamicObjectCollection("adminorgs");
        for (DynamicObject adminOrg : adminOrgs) {
            DynamicObject newAdminOrg = new DynamicObject(billAdminOrgs.getDynamicObjectType());
            newAdminOrg.set("fbasedataid", adminOrg.getDynamicObject("fbasedataid"));
            billAdminOrgs.add(newAdminOrg);
        }
        advertBill.set("adminorgs", billAdminOrgs);

        // 广告归属组织
        advertBill.set("advertbuorg", advert.getDynamicObject("position").getDynamicObject("createorg"));

        // position
        advertBill.set("position", advert.getDynamicObject("position"));

        // 渠道类型
        DynamicObject channel = advert.getDynamicObject("channel");
        // category stores the channel's name as plain text, not a reference to the channel.
        advertBill.set("category", channel.getString("name"));

        // creator
        advertBill.set("creator", TSCRequestContext.getUserId());
        advertBill.set("modifier", TSCRequestContext.getUserId());

        // 分录
        DynamicObjectCollection billEntity = advertBill.getDynamicObjectCollection("entryentity");
        // Exactly one entry row is created for the one advert.
        DynamicObject billEntry = billEntity.addNew();

        // The entityname and advertid set after this copy are the values the entry keeps for those
        // two fields.
        HRDynamicObjectUtils.copy(advert, billEntry);

        // 广告实体名.
        billEntry.set("entityname", advert.getString("name"));
        // advertid is the entry field that queryAdvertBillByAdvertId and
        // queryAdvertBillDetailByAdvertId filter on.
        billEntry.set("advertid", advert.getLong("id"));

        return advertBill;
    }


    public DynamicObject saveAdvBillByAdvertEdit(DynamicObject advert) {
        // An empty advert yields null, which saveAdvertBill ignores, so nothing is saved and null
        // is returned.
        DynamicObject advertBill = genAdvBillByAdvertEdit(advert);
        saveAdvertBill(advertBill);
        return advertBill;
    }


    /**
     * 根据广告申请单id，查询广告申请单当前审批节点及审批人
     * @param billId 广告申请单id
     * @return 广告申请单 可空
     */
    public DynamicObject queryAdvertBillWFNodeById(Long billId) {
        // Loads only the current workflow node and its auditors, plus id.
        return ADVBILLTPLDATAHELPER.queryOne("id,nownode,nownodeauditor", billId);
    }
}
