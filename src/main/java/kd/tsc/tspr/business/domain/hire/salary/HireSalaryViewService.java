/*
 * Backs the hire salary forms. It filters the application-file picker, fills new salary tasks with
 * their application file and the modify time of the latest linked salary row, and submits single
 * or batch entries. Submission runs row checks, then a service-level verification, then builds
 * tspr_hiresalary objects using position or default currencies. It commits salary rows and bills
 * together and starts a hire workflow only when that commit succeeds. Field-change events go
 * through setAndCheckSalaryData, which keeps the monthly and probation totals equal to the sums of
 * their wage parts and checks each amount against a ceiling derived from the formal currency's
 * amount precision.
 */
package kd.tsc.tspr.business.domain.hire.salary;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tspr.business.domain.hire.common.HireCommonKDStringHelper;
import kd.tsc.tspr.business.domain.hire.common.HireDataHelper;
import kd.tsc.tspr.business.domain.hire.common.HireFreeWorkFlowService;
import kd.tsc.tspr.business.domain.hire.common.HireService;
import kd.tsc.tspr.common.constants.hire.HireSalaryInitDataConstants;
import kd.tsc.tspr.common.hire.HireVerifyResult;

/**
 * @description:录用薪资视图逻辑
 */
public class HireSalaryViewService {
    private static final Log LOG = LogFactory.getLog(HireSalaryViewService.class);
    /**
     * Entry grid of the batch form, one row per application file; getSubmitRows reads its inserted
     * rows when isBatch is true.
     */
    public static final String KEY_ENTRYENTITY = "entryentity";
    /**
     * Field that receives the modify time of the latest tspr_hiresalary row linked to the
     * application file.
     */
    public static final String KEY_LINKMODIFYTIME = "linkmodifytime";
    /**
     * Returned by the check helpers to mean no error; callers compare against it to decide whether
     * to add or show a message.
     */
    private static final String VALUE_EMPTY = "";
    /**
     * Pay type code for which probation wages are computed as a paynum percentage of the formal
     * wages.
     */
    public static final String VALUE_P = "P";
    /**
     * Single-space value that setProMonthSalaryInfo treats like an absent pay type and the F7
     * filter accepts as one approval status.
     */
    private static final String VALUE_DEFAULT_VALUE = " ";
    /**
     * Field on the currency holding its number of amount decimal places, which sets how many
     * decimal nines the ceiling gets.
     */
    private static final String KEY_AMTPRECISION = "amtprecision";
    /**
     * Integer part of every currency-based ceiling; getMaxNumStr appends the precision's decimal
     * nines to it.
     */
    private static final String MAX_NUM = "9999999999";
    /**
     * Fixed ceiling for the rssharnum and opsharnum quantities, which ignore the currency
     * precision.
     */
    private static final BigDecimal MAXVALUE = new BigDecimal("9999999999.99");
    /**
     * Divisor that turns the paynum percentage into a factor in calculation.
     */
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    
    /**
     * Wage parts that checkAndSetSalary sums into monthlysalary.
     */
    private static final String[] MONTHLY = {"basicwage", "achievementwage", "positionwage"};
    /**
     * Probation wage parts summed into probmonthlysalary; the pay-type view rules enable or
     * disable these three together.
     */
    private static final String[] PROBMONTHLYSALARY = {"probbasicwage", "probachievementwage", "probpositionwage"};
    
    /**
     * 录用_薪资任务_策略表单控件过滤处理
     * @param beforeF7SelectEvent 基础资料选择前事件
     * @param filterAppFileId 已选择单据id
     */
    public static void handleAppFileF7(BeforeF7SelectEvent beforeF7SelectEvent,
            List<Long> filterAppFileId) {
        
        // The event source must be a BasedataEdit. Only the appfile picker gets filters; any other
        // key leaves the event unchanged.
        String key = ((BasedataEdit)beforeF7SelectEvent.getSource()).getKey();
        if ("appfile".equals(key)) {
            List<QFilter> appFileQFilter = Lists.newArrayListWithExpectedSize(3);
            appFileQFilter.add(AppFileListHelper.getIsInProcessQFilter());
            appFileQFilter.add(AppFileListHelper.getFlowLockQFilter());
            // Only application files whose set-salary status is W or S can be picked.
            QFilter salaryStatusQFilter = new QFilter("setsalarystatus", "in",
                    Arrays.asList(new String[] {"W", "S"}));
            appFileQFilter.add(salaryStatusQFilter);
            appFileQFilter.add(HireService.getBlackListQFilter());
            
            // Employment approval status must be F or the single-space value.
            QFilter hireApprlStatusQFilter = new QFilter("employapprlsatatus",
                "in", Arrays.asList(new String[] {"F", VALUE_DEFAULT_VALUE}));
            appFileQFilter.add(hireApprlStatusQFilter);
            
            // Ids already chosen in the form are excluded so an application file cannot be added
            // twice; a null or empty list adds no exclusion.
            if (filterAppFileId != null && !filterAppFileId.isEmpty()) {
                QFilter appFileNotInFilter = new QFilter("id", "not in", filterAppFileId);
                appFileQFilter.add(appFileNotInFilter);
            }
            
            // Replaces the event's custom filters with the list built above.
            beforeF7SelectEvent.setCustomQFilters(appFileQFilter);
        }
    }
    
    /**
     * 录用薪资_单据视图 创建数据处理
     * @param formView 前端视图
     * @param dataModel 模型
     */
    public static void beforeCreateNewDataForBase(IFormView formView, IDataModel dataModel) {
        // In this form the appFileId parameter carries a single Long, while the batch form stores
        // a List under the same key. A missing id leaves the new record untouched.
        Long appFileId = (Long)formView.getFormShowParameter().getCustomParam("appFileId");
        LOG.info("HireSalaryViewService.beforeCreateNewDataForBase appFileId={}", appFileId);
        if (HRObjectUtils.isEmpty(appFileId)) {
            return;
        }
        
        HRBaseServiceHelper appFileService = new HRBaseServiceHelper("tspr_appfile");
        String selectProperties = "createorg,adminorg,position";
        // Loads only createorg, adminorg and position. The id must match an existing record,
        // because the result is dereferenced right below.
        DynamicObject appFileDyn = appFileService.queryOne(selectProperties, appFileId);
        dataModel.setValue("appfile", appFileDyn);
        // 设置类型、处理状态等默认值
        dataModel.setValue("type", "D");
        dataModel.setValue("handlestatus", "S");
        // The organisations are copied from the application file onto the new task.
        dataModel.setValue("createorg", appFileDyn.get("createorg"));
        dataModel.setValue("adminorg", appFileDyn.get("adminorg"));
        // Records the latest linked salary row's modify time, if one exists.
        setLinkModifyTimeToModel(appFileId, dataModel);
    }
    
    /**
     * 根据申请单取关联的最新薪资行修改时间和处理状态
     * @param appFileIds 申请单id
     * @return 关联的薪资行
     */
    public static Map<Long, DynamicObject> getAppFileModifyTime(List<Long> appFileIds) {
        // HireDataHelper returns, per application file id, the latest tspr_hiresalary row with
        // only modifytime and handlestatus read. Every caller treats a missing key as "no linked
        // row".
        LOG.info("HireSalaryViewService.getAppFileModifyTime appFileIds={}", appFileIds);
        List<String> queryColumn = Lists.newArrayListWithExpectedSize(1);
        queryColumn.add("modifytime");
        queryColumn.add("handlestatus");

        return HireDataHelper.getLatestHireHireDynByAppFileId("tspr_hiresalary",
            appFileIds, queryColumn);
    }

    /**
     * 设置最新的薪资行修改时间
     * 设置薪资任务关联申请单
     * @param formView 前端视图
     * @param dataModel 模型
     */
    public static void setKeyLinkModifyTimeAndAppFileBatch(IFormView formView, IDataModel dataModel) {
        @SuppressWarnings("unchecked")
        List<Long> appFiles = (List<Long>)formView.getFormShowParameter().getCustomParam("appFileId");
        LOG.info("HireSalaryViewService.setKeyLinkModifyTimeAndAppFileBatch appFileIds={}", appFiles);
        // An absent or empty list creates no rows.
        if (appFiles == null || appFiles.isEmpty()) {
            return;
        }
        Map<Long, DynamicObject> appFileAndLatestSalaryDyn = getAppFileModifyTime(appFiles);
        //批量创建集合
        int[] rowIndex = dataModel.batchCreateNewEntryRow(KEY_ENTRYENTITY, appFiles.size());
        for (int i = 0; i < appFiles.size(); i++) {
            Long appFileId = appFiles.get(i);
            DynamicObject linkSalaryDyn = appFileAndLatestSalaryDyn.get(appFileId);
            // Application files without a salary row keep an empty link time but still get their
            // appfile set.
            if (linkSalaryDyn != null) {
                dataModel.setValue(KEY_LINKMODIFYTIME, linkSalaryDyn.getDate("modifytime"),
                    rowIndex[i]);
            }
            dataModel.setValue("appfile", appFileId, rowIndex[i]);
        }
    }
    
    /**
     * 设置申请单及关联薪资行的修改时间，并控制提示信息的显示
     * @param appFileId 申请单
     * @param formView 前端视图
     * @param dataModel 模型
     * @param isShow 是否展示提示信息
     */
    public static void setKeyLinkModifyTimeAndAppFile(Long appFileId, IFormView formView, IDataModel dataModel,
        boolean isShow) {
        LOG.info("HireSalaryViewService.setKeyLinkModifyTimeAndAppFile appFileId={}", appFileId);
        // Reuses the batch lookup with a one-element list.
        Map<Long, DynamicObject> appFileAndLatestSalaryDyn = getAppFileModifyTime(Collections.singletonList(appFileId));
        dataModel.setValue("appfile", appFileId);
        DynamicObject linkSalaryDyn = appFileAndLatestSalaryDyn.get(appFileId);
        if (linkSalaryDyn != null) {
            dataModel.setValue(KEY_LINKMODIFYTIME, linkSalaryDyn.getDate("modifytime"));
            // 设置提示信息是否显示
            if (isShow) {
                String salaryStatus = linkSalaryDyn.getString("handlestatus");
                formView.setVisible("S".equals(salaryStatus),
                    new String[] {"tipflex"});
            }
        } else {
            // With no linked salary row the tip panel is hidden, whatever isShow says.
            formView.setVisible(Boolean.FALSE, new String[] {"tipflex"});
        }
    }
    
    /**
     * 录用，设置关联的最新时间
     * @param appFileId 申请单id
     * @param dataModel 模型
     */
    public static void setLinkModifyTimeToModel(Long appFileId, IDataModel dataModel) {
        LOG.info("HireSalaryViewService.setLinkModifyTimeToModel appFileId={}", appFileId);
        // Same lookup without touching the view. When no row exists, the field keeps its current
        // value.
        Map<Long, DynamicObject> appFileAndLatestSalaryDyn = getAppFileModifyTime(Collections.singletonList(appFileId));
        // 关联薪资行设置
        DynamicObject linkSalaryDyn = appFileAndLatestSalaryDyn.get(appFileId);
        if (linkSalaryDyn != null) {
            dataModel.setValue(KEY_LINKMODIFYTIME, linkSalaryDyn.getDate("modifytime"));
        }
    }
    
    /**
     * In batch mode the submit rows are the entry grid's inserted rows. Otherwise the form's head
     * entity forms a one-element list, or the list is empty when the model has no entity.
     */
    private static List<DynamicObject> getSubmitRows(IDataModel dataModel, boolean isBatch) {
        if (isBatch) {
            // 流程表单批量调用
            DynamicObjectCollection entryData = dataModel.getEntryEntity(KEY_ENTRYENTITY);
            return entryData.getInsertRows();
        } else {
            // 单据表单单条调用
            DynamicObject dataEntity = dataModel.getDataEntity();
            if (dataEntity == null) {
                return Lists.newArrayList();
            }
            List<DynamicObject> entryDataList = new ArrayList<>();
            entryDataList.add(dataEntity);
            return entryDataList;
        }
    }
    
    /**
     * 录用薪资任务。单据、流程类型提交
     * @param formView 前端视图
     * @param dataModel 模型
     */
    public static void handleSubmitForEntry(IFormView formView, IDataModel dataModel, boolean isBatch,
            String targetPage) {
        LOG.info("HireSalaryViewService.handleSubmitForEntry start_salary");
        // isBatch selects grid rows or the head entity; with no rows nothing happens.
        List<DynamicObject> entryDataList = getSubmitRows(dataModel, isBatch);
        if (entryDataList == null || entryDataList.size() == 0) {
            return;
        }
        // 数据校验
        boolean verifyResult = verifyEntryHandlerVal(entryDataList, formView);
        if (!verifyResult) {
            return;
        }
        
        // Writes each row's HR person handler into handler as a platform user, which
        // convertDynCollectionToSalary then reads.
        HireService.convertHrPersonToBosUser(entryDataList, "personhandler", "handler");
        DynamicObject[] salaryArr = new DynamicObject[entryDataList.size()];
        entryDataList.toArray(salaryArr);
        // Splits the rows' application file ids into success and fail sets with reasons. These
        // sets decide which rows are saved and what the parent form is told.
        HireVerifyResult allVerifyResult = HireSalaryService.beforeOperateDataVerifyResult(salaryArr, false);
        // When nothing passed, dealWithCheckResult has already returned the result to the parent
        // and closed the form.
        boolean isNext = dealWithCheckResult(allVerifyResult, formView);
        if (!isNext) {
            LOG.info("HireSalaryViewService.handleSubmitForEntry have not success data");
            return;
        }
        // 将数据转换为待保存的薪资实体
        List<DynamicObject> salaryDys = convertDynCollectionToSalary(entryDataList, allVerifyResult);
        HireService.initHireCommonMsg(salaryDys, "tspr_hiresalary", false);
        
        // Bills are built from the salary objects, then both lists are committed together. The
        // boolean result drives the workflow and the message below.
        List<DynamicObject> salaryBills = HireSalaryService.convertSalaryToSalaryBill(salaryDys);
        boolean commitResult = HireSalaryDataHelper.commitSalaryDataForTypeSend(salaryDys, salaryBills, false);
        
        // On failure this moves every success id into the fail set with a database error reason,
        // so the result reports all of them as failed.
        boolean isWorkFlow = dealWithCommitResult(allVerifyResult, commitResult);
        if (isWorkFlow) { // 提交结果为成功，开启流程
            LOG.info("HireSalaryViewService.handleSubmitForEntry start_work_flow");
            // The workflow starts only after a successful commit, using the bills built above and
            // the caller's target page.
            HireFreeWorkFlowService.buildHireTask(salaryBills.toArray(new DynamicObject[0]), targetPage);
        }
        // 按合格数据返回结果
        OperationResult operationResult = HireService.getOperationResult(allVerifyResult);
        if (commitResult) {
            operationResult.setMessage(HireSalaryKDStringHelper.opSuccess());
        } else {
            operationResult.setMessage(HireSalaryKDStringHelper.opFail());
        }
        // The serialized result is handed to the parent form before this form closes.
        formView.returnDataToParent(HireService.serializerOperationResult(operationResult));
        operationResult.setShowMessage(false);
        formView.close();
    }
    
    /**
     * 处理校验结果信息，无成功数据时返回结果并关闭页面
     * @param allVerifyResult 校验结果
     * @param formView 单据视图
     * @return 是否可以继续
     */
    private static boolean dealWithCheckResult(HireVerifyResult allVerifyResult, IFormView formView) {
        // A null or empty success set counts as no success: the verification result is returned to
        // the parent, the form closes, and false tells the caller to stop.
        Set<Long> successAppFileId = allVerifyResult.getSuccessAppFileId();
        boolean noSuccess = successAppFileId == null || successAppFileId.isEmpty();
        if (noSuccess) {
            OperationResult operationResult = HireService.getOperationResult(allVerifyResult);
            formView.returnDataToParent(HireService.serializerOperationResult(operationResult));
            operationResult.setShowMessage(false);
            formView.close();
            return false;
        }
        return true;
    }
    
    /**
     * 处理薪资行保存结果，保存失败时将成功数据转为失败
     * @param allVerifyResult 校验结果信息
     * @param commitResult 提交结果
     * @return 提交是否成功
     */
    private static boolean dealWithCommitResult(HireVerifyResult allVerifyResult, boolean commitResult) {
        LOG.info("HireSalaryViewService.dealWithCommitResult");
        if (!commitResult) {
            Set<Long> appFileNeedHandle = allVerifyResult.getSuccessAppFileId();
            // Every remaining success id is appended to the fail set. Each one's reasons are
            // replaced by a single database error message, because put overwrites earlier entries.
            allVerifyResult.getFailAppFileId().addAll(appFileNeedHandle);
            for (Long appFileId : appFileNeedHandle) {
                allVerifyResult.getFailReason().put(appFileId,
                    Lists.newArrayList(HireSalaryKDStringHelper.dataBaseOperateError()));
            }
            // Removing the set from itself empties it, so after a failed commit no id counts as
            // successful.
            allVerifyResult.getSuccessAppFileId().removeAll(allVerifyResult.getSuccessAppFileId());
            return false;
        }
        return true;
    }
    
    /**
     * 直接提交薪资行
     * @param salaryArr 薪资行
     * @return 提交结果
     */
    public static String handleSubmitForEntry(DynamicObject[] salaryArr) {
        LOG.info("HireSalaryViewService.handleSubmitForEntry direct_salary");
        // 数据校验
        String result = VALUE_EMPTY;
        HireVerifyResult allVerifyResult = HireSalaryService.beforeOperateDataVerifyResult(salaryArr, false);
        // 处理结果
        Set<Long> failAppFileId = allVerifyResult.getFailAppFileId();
        StringBuilder sb = new StringBuilder();
        boolean isReturn = false;
        // A single failed application file aborts the whole call, and no salary row is saved.
        if (failAppFileId != null && !failAppFileId.isEmpty()) {
            for (Long appFileId : failAppFileId) {
                isReturn = true;
                List<String> strList = allVerifyResult.getFailReason().get(appFileId);
                for (String reason : strList) {
                    sb.append(reason);
                }
            }
        }
        if (isReturn) {
            return sb.toString();
        }
        // Unlike the form path, the given salary rows are saved as passed in, with true as the
        // initHireCommonMsg flag.
        List<DynamicObject> salaryList = new ArrayList<>(salaryArr.length);
        Collections.addAll(salaryList, salaryArr);
        
        HireService.initHireCommonMsg(salaryList, "tspr_hiresalary", true);
        List<DynamicObject> salaryBills = new ArrayList<>();
        // 提交薪资行
        boolean commitResult = HireSalaryDataHelper.commitSalaryDataForTypeSend(salaryList, salaryBills, true);
        if (!commitResult) {
            result = HireSalaryKDStringHelper.dataBaseOperateError();
        }
        return result;
    }
    
    /**
     * 将数据转换为待保存的薪资实体
     * @param entryDataList 录用行
     * @param verifyResult 校验结果
     * @return 薪资实体
     */
    private static List<DynamicObject> convertDynCollectionToSalary(List<DynamicObject> entryDataList,
            HireVerifyResult verifyResult) {
        LOG.info("HireSalaryViewService.convertDynCollectionToSalary data_to_salaryData");
        HRBaseServiceHelper salaryService = new HRBaseServiceHelper("tspr_hiresalary");
        List<DynamicObject> salaryList = Lists.newArrayListWithExpectedSize(entryDataList.size());
        // Position currencies for all rows are loaded once before the loop, and the default
        // currency is fetched once as the fallback.
        Map<Long, DynamicObject> currencyMap = getCurrencyMap(entryDataList);
        DynamicObject defaultCurrency = getDefaultCurrency();
        for (DynamicObject entryDatum : entryDataList) {
            DynamicObject appFileDyn = entryDatum.getDynamicObject("appfile");
            // Rows whose application file is not in the success set are skipped, so the returned
            // list can be shorter than the input.
            boolean contains = verifyResult.getSuccessAppFileId().contains(appFileDyn.getLong("id"));
            if (contains && !HRObjectUtils.isEmpty(appFileDyn)) {
                // Each salary starts as an empty tspr_hiresalary object. Only appfile, handler,
                // three currencies and the fee defaults are set here.
                DynamicObject salary = salaryService.generateEmptyDynamicObject();
                // 申请单
                salary.set("appfile", appFileDyn);

                // 处理人
                salary.set("handler",
                    entryDatum.getDynamicObject("handler"));

                // 正式币别、形式竞争力币别、经营性币别默认取职位币别，无则取默认币别
                Long positionId =
                    HistoryEntityUtils.getDynamicObjectFieldId(appFileDyn, "position");
                // A position with no map entry, or with a null currency value, falls back to the
                // default. Example: a position mapped to currency X sets formalcurrency,
                // yearsharcur and opvalcur all to X.
                DynamicObject currency = currencyMap.get(positionId);
                if (currency == null) {
                    salary.set("formalcurrency", defaultCurrency);
                    salary.set("yearsharcur", defaultCurrency);
                    salary.set("opvalcur", defaultCurrency);
                } else {
                    salary.set("formalcurrency", currency);
                    salary.set("yearsharcur", currency);
                    salary.set("opvalcur", currency);
                }

                // Fee defaults are applied after the currencies; what they contain is decided by
                // HireSalaryService.
                HireSalaryService.setDefaultFeeValue(salary);

                salaryList.add(salary);
            }
        }
        return salaryList;
    }

    /**
     * 获得默认币别
     * @return 人民币
     */
    public static DynamicObject getDefaultCurrency() {
        // Looks up the currency whose number is CNY; when several match, the first one returned is
        // used.
        QFilter numberQFilter = new QFilter("number", "=", "CNY");
        HRBaseServiceHelper currencyService = new HRBaseServiceHelper("bd_currency");
        QFilter[] qFilters = {numberQFilter};
        DynamicObject[] dynamicObjects = currencyService.loadDynamicObjectArray(qFilters);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return dynamicObjects[0];
        }
        LOG.info("HireSalaryViewService.getDefaultCurrency no data");
        // With no CNY currency, an empty unsaved currency object is returned instead of null.
        return currencyService.generateEmptyDynamicObject();
    }

    /**
     * 封装与职位币别映射关系
     * @param entryDataList 录用行
     * @return 职位币别映射关系
     */
    private static Map<Long, DynamicObject> getCurrencyMap(List<DynamicObject> entryDataList) {
        LOG.info("HireSalaryViewService.getCurrencyMap");
        // Collects one position id per row, duplicates included; each row must carry an appfile.
        List<Long> positionIdList = Lists.newArrayListWithExpectedSize(1);
        for (DynamicObject entryDatum : entryDataList) {
            DynamicObject appFileDyn = entryDatum.getDynamicObject("appfile");
            Long positionId =
                HistoryEntityUtils.getDynamicObjectFieldId(appFileDyn, "position");
            positionIdList.add(positionId);
        }
        // 查询职位
        Long[] positionArr = new Long[positionIdList.size()];
        positionIdList.toArray(positionArr);

        HRBaseServiceHelper positionService = new HRBaseServiceHelper("tspr_position");
        // All positions are loaded in one query by id array.
        DynamicObject[] positionDys = positionService.loadDynamicObjectArray(positionArr);
        Map<Long, DynamicObject> map = Maps.newHashMapWithExpectedSize(positionDys.length);
        // 封装映射
        for (DynamicObject dy : positionDys) {
            // Keyed by position id. The value is null when the position has no currency, which
            // convertDynCollectionToSalary treats like a missing entry.
            map.put(dy.getLong("id"), dy.getDynamicObject("currency"));
        }
        return map;
    }

    /**
     * 根据薪资单和操作状态，判断能否显示薪资档案列表（校验申请单的职等）。
     * @param salaryBill 薪资单
     * @return 是否显示
     */
    public static Boolean showSalaryInfo(DynamicObject salaryBill) {
        LOG.info("HireSalaryViewService_showSalaryInfo");
        String handleStatus = salaryBill.getString("handlestatus");
        // For any handle status other than I, the answer comes only from the bill's own position
        // and dept fields.
        if (!HRStringUtils.equals("I", handleStatus)) {
            Object position = salaryBill.get("position");
            Object dept = salaryBill.get("dept");
            // 职位或部门有值时显示
            return !HRObjectUtils.isEmpty(position) || !HRObjectUtils.isEmpty(dept);
        }
        // For status I, header values are filled on the bill first. setSalaryBillValue then
        // reports, per application file, whether a job rank exists.
        DynamicObject[] salaryBills = {salaryBill};
        // 设置表头的值
        HireSalaryService.setSalaryBillValueOfSalaryExp(salaryBills);
        Map<Long, Boolean> existJobRank = HireSalaryService.setSalaryBillValue(salaryBills);
        // 判断申请单是否有职等
        Long appFileId =
            HistoryEntityUtils.getDynamicObjectFieldId(salaryBill, "appfile");
        // Returns the map's value for the bill's application file, which is null when the map has
        // no entry for that id.
        return existJobRank.get(appFileId);
    }
    
    /**
     * 校验录用薪资行的申请单是否选择、责任人是否选择
     * @param entryDataList 录用薪资行
     * @param formView 视图
     * @return 是否校验通过，否则取消提交
     */
    public static boolean verifyEntryHandlerVal(List<DynamicObject> entryDataList, IFormView formView) {
        // Rows are checked in order. The first row missing appfile, checked before personhandler,
        // shows one error and fails the whole list.
        for (DynamicObject entryDatum : entryDataList) {
            DynamicObject appFile = (DynamicObject)entryDatum.get("appfile");
            DynamicObject handler = (DynamicObject)entryDatum.get("personhandler");
            if (HRObjectUtils.isEmpty(appFile)) {
                formView.showErrorNotification(HireCommonKDStringHelper.missAppFile());
                return false;
            }
            if (HRObjectUtils.isEmpty(handler)) {
                formView.showErrorNotification(HireSalaryKDStringHelper.missHandle());
                return false;
            }
        }
        return true;
    }
    
    /**
     * 审批流-薪资行，货币、形式竞争力年度、经营性年度薪资等默认值设置
     * @param approvalDy 审批流
     * @param salaryDy 薪资行
     */
    public static void setSalaryDefaultInfoForApproval(DynamicObject approvalDy, DynamicObject salaryDy) {
        // 设置默认值
        HireSalaryService.setDefaultFeeValue(salaryDy);
        // 设置货币
        DynamicObject appFileDy = approvalDy.getDynamicObject("appfile");

        // Fee defaults are set even without an application file; currencies are set only when one
        // exists.
        if (HRObjectUtils.isEmpty(appFileDy)) {
            return;
        }
        // 先获取职位上的值
        DynamicObject currency = getCurrency(appFileDy);
        // 设置货币
        salaryDy.set("formalcurrency", currency);
        salaryDy.set("probcurrency", currency);
        salaryDy.set("feecurrency", currency);
        // 设置形式竞争力币别
        salaryDy.set("yearsharcur", currency);
        // 设置经营性奖励币别
        salaryDy.set("opvalcur", currency);
    }
    
    /**
     * 设置货币相关信息
     * @param appFileDyn 申请单
     * @param model 模型
     */
    public static void setCurrencyInfo(DynamicObject appFileDyn, IDataModel model) {
        // The position currency is looked up on every call, even when every currency field is
        // already filled.
        DynamicObject currency = getCurrency(appFileDyn);
        Object formalCurrency = model.getValue("formalcurrency");
        // An empty formal currency takes the position currency, together with the probation and
        // fee currencies. A filled one is copied into probation and fee, so after this call those
        // two equal the formal currency.
        if (HRObjectUtils.isEmpty(formalCurrency)) {
            model.setValue("formalcurrency", currency);
            model.setValue("probcurrency", currency);
            model.setValue("feecurrency", currency);
        } else {
            model.setValue("probcurrency", formalCurrency);
            model.setValue("feecurrency", formalCurrency);
        }

        // Share and operating currencies are filled only when empty, so values already chosen are
        // kept.
        Object yearsHarCur = model.getValue("yearsharcur");
        if (HRObjectUtils.isEmpty(yearsHarCur)) {
            model.setValue("yearsharcur", currency);
        }

        Object opValCur = model.getValue("opvalcur");
        if (HRObjectUtils.isEmpty(opValCur)) {
            model.setValue("opvalcur", currency);
        }
    }

    /**
     * 录用薪资.获取相关币别
     * @param appFileDyn 申请单
     * @return 币别
     */
    public static DynamicObject getCurrency(DynamicObject appFileDyn) {
        // Falls back to the CNY default when the position cannot be loaded or has no currency.
        Long positionId =
            HistoryEntityUtils.getDynamicObjectFieldId(appFileDyn, "position");
        Long[] positionArr = {positionId};
        HRBaseServiceHelper positionService = new HRBaseServiceHelper("tspr_position");
        DynamicObject[] positionDys = positionService.loadDynamicObjectArray(positionArr);
        if (positionDys != null && positionDys.length > 0) {
            DynamicObject currency = positionDys[0].getDynamicObject("currency");
            if (!HRObjectUtils.isEmpty(currency)) {
                return currency;
            }
        }
        return getDefaultCurrency();
    }
    
    /**
     * 绑定数据后处理逻辑
     * @param formView 前端视图
     * @param model 模型
     */
    public static void afterBindData(IFormView formView, IDataModel model) {
        DynamicObject appFile = (DynamicObject)model.getValue("appfile");
        // Currency defaults are applied before visibility, which reads only paytype.
        setCurrencyInfo(appFile, model);
        setVisible(formView, model);
    }
    
    /**
     * 根据发薪方式，设置试用期月薪相关字段可编辑及展示，视图逻辑
     * @param formView 前端视图
     * @param model 模型
     */
    public static void setVisible(IFormView formView, IDataModel model) {
        String payType = (String)model.getValue("paytype");
        // With no pay type, paynum and its label are hidden and the probation wages are locked.
        if (HRStringUtils.isEmpty(payType)) {
            // 设置默认值
            setDefaultPayNumVisible(formView);
            return;
        }
        // Pay type P, in any case, shows paynum and locks the probation wages because they are
        // computed. Any other pay type hides paynum and unlocks them for manual entry.
        boolean isShow = HRStringUtils.equalsIgnoreCase(VALUE_P, payType);
        setPayNumVisible(formView, isShow);
    }
    
    /**
     * 设置试用期月薪页面展示规则
     * @param formView 前端视图
     * @param isShow 展示/隐藏
     */
    public static void setPayNumVisible(IFormView formView, boolean isShow) {
        // isShow drives the visibility of paynum, and its inverse drives whether the three
        // probation wage fields can be edited.
        formView.setVisible(isShow, new String[] {"paynum", "labelap3"});
        formView.setEnable(Boolean.valueOf(!isShow), PROBMONTHLYSALARY);
    }
    
    /**
     * 设置默认薪资规则
     * @param formView 前端视图
     */
    public static void setDefaultPayNumVisible(IFormView formView) {
        // Hides paynum like setPayNumVisible(false), but keeps the probation wages disabled.
        formView.setVisible(Boolean.FALSE, new String[] {"paynum", "labelap3"});
        formView.setEnable(Boolean.FALSE, PROBMONTHLYSALARY);
    }
    
    /**
     * 校验录用薪资结果
     * @param dy 录用薪资
     * @return 校验信息
     */
    public static List<String> hireSalaryCheckResult(DynamicObject dy) {
        // Runs every check and collects all messages rather than stopping at the first; an empty
        // list means the record passed.
        List<String> resultList = new ArrayList<>();
        // One currency-based ceiling is shared by all amount checks except rssharnum and
        // opsharnum, which use the fixed MAXVALUE.
        BigDecimal maxNum = getMaxNum(dy);
        // 校验月薪
        BigDecimal monthlySalary = dy.getBigDecimal("monthlysalary");
        if (monthlySalary.compareTo(maxNum) > 0) {
            resultList.add(String.format(Locale.ROOT, HireSalaryKDStringHelper.monthSalaryDataError(), maxNum));
        }
        // 校验年终奖
        BigDecimal yearEndBonus = dy.getBigDecimal("yearendbonus");
        if (yearEndBonus.compareTo(maxNum) > 0) {
            resultList.add(String.format(Locale.ROOT, HireSalaryKDStringHelper.yearSalaryDataError(), maxNum));
        }
        // 试用期月薪
        BigDecimal probMonthlySalary = dy.getBigDecimal("probmonthlysalary");
        if (probMonthlySalary.compareTo(maxNum) > 0) {
            resultList.add(String.format(Locale.ROOT, HireSalaryKDStringHelper.probMonthlySalaryDataError(), maxNum));
        }
        // 津贴福利模块
        // 交通费
        dealWithResult(resultList, checkTrafficFee(dy, maxNum));
        // 餐费
        dealWithResult(resultList, checkRestaurantfee(dy, maxNum));
        // 通讯费
        dealWithResult(resultList, checkCommunicationFee(dy, maxNum));
        // 租房费
        dealWithResult(resultList, checkRentFee(dy, maxNum));
        // 住房费
        dealWithResult(resultList, checkHousingFee(dy, maxNum));
        // 激励模块
        // 限制性股票
        dealWithResult(resultList, checkRssHarNum(dy, MAXVALUE));
        // 形式竞争力
        dealWithResult(resultList, checkYearsHarNum(dy, maxNum));
        // 年度经营性股权
        dealWithResult(resultList, checkOpsHarNum(dy, MAXVALUE));
        // 经营性年度薪资
        dealWithResult(resultList, checkOpValNum(dy, maxNum));
        // 校验正式币别
        DynamicObject formalCurrency = dy.getDynamicObject("formalcurrency");
        // A missing formal currency is reported last; in that case the ceiling above was built
        // with four decimals.
        if (HRObjectUtils.isEmpty(formalCurrency)) {
            resultList.add(HireSalaryKDStringHelper.formalCurrencyDataError());
        }
        return resultList;
    }
    
    /**
     * 拼接校验结果信息
     * @param resultList 完整结果
     * @param msg 部分结果
     */
    private static void dealWithResult(List<String> resultList, String msg) {
        // Drops the empty no-error marker and keeps every other message.
        if (!HRStringUtils.equals(VALUE_EMPTY, msg)) {
            resultList.add(msg);
        }
    }
    
    /**
     * 根据实体，获取实体的校验最大值
     * @param dataEntity 数据实体
     * @return 最大值
     */
    private static BigDecimal getMaxNum(DynamicObject dataEntity) {
        return new BigDecimal(getMaxNumStr(dataEntity));
    }

    /**
     * 根据实体，获取实体的校验最大值
     * @param dataEntity 数据实体
     * @return 最大值
     */
    private static String getMaxNumStr(DynamicObject dataEntity) {
        // The ceiling has ten integer nines plus as many decimal nines as the formal currency's
        // amtprecision, and four when no currency is set. Example: precision 2 gives
        // 9999999999.99, no currency gives 9999999999.9999, and precision 0 or less gives
        // 9999999999.
        DynamicObject currency = dataEntity.getDynamicObject("formalcurrency");
        int amtPrecision = 4;
        if (!HRObjectUtils.isEmpty(currency)) {
             amtPrecision = currency.getInt(KEY_AMTPRECISION);
        }
        if (amtPrecision > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(MAX_NUM).append(".");
            for (int i = 0; i < amtPrecision; i++) {
                sb.append("9");
            }
            return sb.toString();
        }
        // 小数位数小于等于0
        return MAX_NUM;
    }
    
    /**
     * 单据视图, 数据模型变更事件。设置处理数据
     * @param formView 前端视图
     * @param dataModel 数据模型
     * @param changeKey 变更key
     * @param newValue 新值
     * @param oldValue 旧值
     */
    public static void setAndCheckSalaryData(IFormView formView, IDataModel dataModel, String changeKey,
        Object newValue, Object oldValue) {
        // All checks read values from this data entity. dealWithCur copies the formal currency it
        // reads here rather than newValue.
        DynamicObject dataEntity = dataModel.getDataEntity();

        // formalcurrency and yearendbonus have their own handlers. Every other key goes to
        // dealWithSalaryData, which ignores keys outside its three key sets.
        if (HRStringUtils.equals("formalcurrency", changeKey)) {
            dealWithCur(dataEntity, formView, dataModel, newValue, oldValue);
        } else if (HRStringUtils.equals("yearendbonus", changeKey)) {
            dealWithYearEndBonus(dataEntity, formView, dataModel);
        } else {
            // 处理其他薪资字段的校验
            dealWithSalaryData(formView, dataModel, changeKey, dataEntity);
        }
    }
    
    /**
     * 处理币别修改事件
     * @param dataEntity 录用薪资行
     * @param formView 前端视图
     * @param dataModel 模型
     * @param newValue 新值
     * @param oldValue 旧值
     */
    private static void dealWithCur(DynamicObject dataEntity, IFormView formView, IDataModel dataModel, Object newValue,
        Object oldValue) {
        DynamicObject formalCurrency = dataEntity.getDynamicObject("formalcurrency");
        // The tip appears only when a previous currency existed and differs, so the first
        // selection stays silent.
        if (!HRObjectUtils.isEmpty(oldValue) && !HRObjectUtils.equals(newValue, oldValue)) {
            // 正式币别变动，提示用户其他相关币别可能影响金额，需要手动调整
            formView.showTipNotification(HireSalaryKDStringHelper.currencyChangeInfo());
        }
        // Probation and fee currencies follow the formal one; clearing the formal currency leaves
        // them unchanged.
        if (formalCurrency != null) {
            // 影响试用期币别以及费用币别
            dataModel.setValue("probcurrency", formalCurrency);
            dataModel.setValue("feecurrency", formalCurrency);
        }
    }
    
    private static void dealWithYearEndBonus(DynamicObject dataEntity, IFormView formView, IDataModel dataModel) {
        // An over-ceiling bonus is cleared by checkSalary before the tip shows the ceiling text
        // from getMaxNumStr.
        if (!checkSalary(dataEntity, "yearendbonus", dataModel)) {
            formView.showTipNotification(String
                .format(Locale.ROOT, HireSalaryKDStringHelper.yearSalaryDataError(), getMaxNumStr(dataEntity)));
        }
    }
    
    /**
     * 处理其他薪资字段的校验
     * @param formView 前端视图
     * @param dataModel 数据模型
     * @param changeKey 变更字段
     * @param dataEntity 录用薪资实体
     */
    private static void dealWithSalaryData(IFormView formView, IDataModel dataModel, String changeKey,
        DynamicObject dataEntity) {
        // 薪酬
        if (HireSalaryInitDataConstants.CHECK_MONTH_KEY.contains(changeKey)) {
            // Keys are matched against the month, fee and excitation sets in that order, and the
            // first set containing the key wins.
            dealWithSalaryMonthInfo(formView, dataModel, changeKey, dataEntity);
        } else if (HireSalaryInitDataConstants.CHECK_FEE_KEY.contains(changeKey)) {
            // 津贴福利
            checkFeeInfo(formView, changeKey, dataEntity);
        } else if (HireSalaryInitDataConstants.CHECK_EXCITATION_KEY.contains(changeKey)) {
            // 处理激励
            checkExcitationInfo(formView, changeKey, dataEntity);
        }
    }
    
    /**
     * 处理薪酬字段的修改，计算月薪及试用期月薪
     * @param formView 前端视图
     * @param dataModel 模型
     * @param changeKey 变更字段
     * @param dataEntity 录用薪资实体
     */
    private static void dealWithSalaryMonthInfo(IFormView formView, IDataModel dataModel, String changeKey,
        DynamicObject dataEntity) {

        // Step one re-sums basicwage, achievementwage and positionwage into monthlysalary. If the
        // sum exceeds the ceiling, all three parts are cleared, monthlysalary keeps its old value,
        // and the probation steps are skipped.
        if (!checkAndSetSalary(dataEntity, MONTHLY, "monthlysalary", dataModel)) {
            // Refreshes the form so the cleared wage parts are displayed.
            formView.updateView();
            formView.showTipNotification(String
                .format(Locale.ROOT, HireSalaryKDStringHelper.monthSalaryDataError(), getMaxNumStr(dataEntity)));
            return;
        }
        // 设置试用期月薪的相关数据
        setProMonthSalaryInfo(formView, dataModel, dataEntity, changeKey);
        if (!checkAndSetSalary(dataEntity, PROBMONTHLYSALARY, "probmonthlysalary",
            dataModel)) {
            // 设置的试用期月薪超出可允许范围
            formView.updateView();
            formView.showTipNotification(String.format(Locale.ROOT,
                HireSalaryKDStringHelper.probMonthlySalaryDataError(), getMaxNumStr(dataEntity)));
        }
    }
    
    /**
     * 设置试用期月薪相关信息
     * @param formView 前端视图
     * @param dataModel 模型
     * @param dataEntity 录用薪资实体
     * @param changeKey 变更字段
     */
    private static void setProMonthSalaryInfo(IFormView formView, IDataModel dataModel, DynamicObject dataEntity,
        String changeKey) {
        String payType = dataEntity.getString("paytype");
        // A null or single-space pay type hides paynum, locks the probation fields, and clears
        // every probation amount and paynum.
        if (payType == null || HRStringUtils.equals(payType, VALUE_DEFAULT_VALUE)) {
            // 发薪方式为空时，按默认规则设置展示
            setDefaultPayNumVisible(formView);
            // 设置试用期月薪的相关值为空
            setProMonthSalaryInfo(dataModel);

            return;
        }
        // 不为空时，根据客户选择进行显示和计算
        boolean isShow = HRStringUtils.equals(VALUE_P, payType);
        // Pay type P, matched case-sensitively here, computes each probation value as paynum
        // percent of the matching formal value. It rounds to the formal currency's precision, or
        // to four places without one. Example: paynum 80, basicwage 10000 and precision 2 give
        // probbasicwage 8000.00.
        if (isShow) {// 百分比
            // 设置试用期月薪
            int payNum = dataEntity.getInt("paynum");
            DynamicObject formalCurrency = dataEntity.getDynamicObject("formalcurrency");
            int amtPrecision = HRObjectUtils.isEmpty(formalCurrency) ? 4 : formalCurrency.getInt(KEY_AMTPRECISION);
            dataModel.setValue("probbasicwage", calculation(payNum,
                dataEntity.getBigDecimal("basicwage"), amtPrecision));

            dataModel.setValue("probachievementwage", calculation(payNum,
                dataEntity.getBigDecimal("achievementwage"), amtPrecision));

            dataModel.setValue("probpositionwage", calculation(payNum,
                dataEntity.getBigDecimal("positionwage"), amtPrecision));

            dataModel.setValue("probmonthlysalary", calculation(payNum,
                dataEntity.getBigDecimal("monthlysalary"), amtPrecision));
        } else if (HRStringUtils.equals("paytype", changeKey)) {
            // 清空试用期月薪
            setProMonthSalaryInfo(dataModel);
        }
        // 设置试用期月薪的编辑状态
        setPayNumVisible(formView, isShow);
    }
    
    /**
     * 清空试用期月薪的相关值
     * @param dataModel 模型
     */
    private static void setProMonthSalaryInfo(IDataModel dataModel) {
        // Clears the four probation amounts and paynum through ordinary setValue calls.
        dataModel.setValue("probbasicwage", null);
        dataModel.setValue("probachievementwage", null);
        dataModel.setValue("probpositionwage", null);
        dataModel.setValue("probmonthlysalary", null);
        dataModel.setValue("paynum", null);
    }
    
    private static void checkFeeInfo(IFormView formView, String changeKey, DynamicObject dataEntity) {
        String checkResult = VALUE_EMPTY;
        BigDecimal maxNum = getMaxNum(dataEntity);
        // A fee field and its company field route to the same check, so editing either one
        // re-validates the pair; at most one tip is shown.
        switch (changeKey) {
            case "trafficfee":
            case "trafficfeecompany":
                checkResult = checkTrafficFee(dataEntity, maxNum);
                break;
            case "restaurantfee":
            case "restaurantfeecompany":
                checkResult = checkRestaurantfee(dataEntity, maxNum);
                break;
            case "communicationfee":
            case "communicafeecompany":
                checkResult = checkCommunicationFee(dataEntity, maxNum);
                break;
            case "rentfee":
            case "rentfeecompany":
                checkResult = checkRentFee(dataEntity, maxNum);
                break;
            case "housingfee":
            case "housingfeecompany":
                checkResult = checkHousingFee(dataEntity, maxNum);
                break;
            default:
                break;
        }
        if (!HRStringUtils.equals(VALUE_EMPTY, checkResult)) {
            formView.showTipNotification(checkResult);
        }
    }
    
    private static String checkTrafficFee(DynamicObject dataEntity, BigDecimal maxNum) {
        return checkFee(dataEntity, "trafficfee",
            "trafficfeecompany", HireSalaryKDStringHelper.trafficFeeDataError(),
            HireSalaryKDStringHelper.trafficFeeComDataError(), maxNum);
    }
    
    private static String checkRestaurantfee(DynamicObject dataEntity, BigDecimal maxNum) {
        return checkFee(dataEntity, "restaurantfee",
            "restaurantfeecompany", HireSalaryKDStringHelper.restaurantFeeDataError(),
            HireSalaryKDStringHelper.restaurantFeeComDataError(), maxNum);
    }
    
    private static String checkCommunicationFee(DynamicObject dataEntity, BigDecimal maxNum) {
        return checkFee(dataEntity, "communicationfee",
            "communicafeecompany",
            HireSalaryKDStringHelper.communicationFeeDataError(), HireSalaryKDStringHelper.communicationFeeComDataError(),
            maxNum);
    }
    
    private static String checkRentFee(DynamicObject dataEntity, BigDecimal maxNum) {
        return checkFee(dataEntity, "rentfee",
            "rentfeecompany", HireSalaryKDStringHelper.rentFeeDataError(),
            HireSalaryKDStringHelper.rentFeeComDataError(), maxNum);
    }
    
    private static String checkHousingFee(DynamicObject dataEntity, BigDecimal maxNum) {
        return checkFee(dataEntity, "housingfee",
            "housingfeecompany", HireSalaryKDStringHelper.housingFeeDataError(),
            HireSalaryKDStringHelper.housingFeeComDataError(), maxNum);
    }
    
    private static void checkExcitationInfo(IFormView formView, String changeKey, DynamicObject dataEntity) {
        String checkResult = VALUE_EMPTY;
        BigDecimal maxNum = getMaxNum(dataEntity);
        // The currency keys yearsharcur and opvalcur re-run their amount checks, so choosing or
        // clearing a currency can raise the missing-currency tip.
        switch (changeKey) {
            case "rssharnum":
                checkResult = checkRssHarNum(dataEntity, MAXVALUE);
                break;
            case "yearsharnum":
            case "yearsharcur":
                checkResult = checkYearsHarNum(dataEntity, maxNum);
                break;
            case "opsharnum":
                checkResult = checkOpsHarNum(dataEntity, MAXVALUE);
                break;
            case "opvalnum":
            case "opvalcur":
                checkResult = checkOpValNum(dataEntity, maxNum);
                break;
            default:
                break;
        }
        if (!HRStringUtils.equals(VALUE_EMPTY, checkResult)) {
            formView.showTipNotification(checkResult);
        }
    }
    
    private static String checkRssHarNum(DynamicObject dataEntity, BigDecimal maxNum) {
        return checkExcitation(dataEntity, "rssharnum",
            HireSalaryKDStringHelper.rssHarNumDataError(), maxNum);
    }
    
    private static String checkYearsHarNum(DynamicObject dataEntity, BigDecimal maxNum) {
        // The amount is range-checked first. Only an in-range, nonzero amount then requires
        // yearsharcur, so an over-ceiling amount reports the range error alone.
        String yearsHarNum = checkExcitation(dataEntity, "yearsharnum",
            HireSalaryKDStringHelper.yearHarNumDataError(), maxNum);
        if (!HRStringUtils.equals(VALUE_EMPTY, yearsHarNum)) {
            return yearsHarNum;
        }
        BigDecimal yearsharnum = dataEntity.getBigDecimal("yearsharnum");
        DynamicObject yearsHarCur = dataEntity.getDynamicObject("yearsharcur");
        if (yearsharnum != null && yearsharnum.compareTo(BigDecimal.ZERO) != 0 && HRObjectUtils.isEmpty(yearsHarCur)) {
            return HireSalaryKDStringHelper.yearsHarNumComDataError();
        }
        return VALUE_EMPTY;
    }
    
    private static String checkOpsHarNum(DynamicObject dataEntity, BigDecimal maxNum) {
        return checkExcitation(dataEntity, "opsharnum",
            HireSalaryKDStringHelper.opsHarNumDataError(), maxNum);
    }
    
    private static String checkOpValNum(DynamicObject dataEntity, BigDecimal maxNum) {
        // Same two-step rule as checkYearsHarNum, applied to opvalnum and opvalcur.
        String opValNum = checkExcitation(dataEntity, "opvalnum",
            HireSalaryKDStringHelper.opValNumDataError(), maxNum);
        if (!HRStringUtils.equals(VALUE_EMPTY, opValNum)) {
            return opValNum;
        }
        BigDecimal opvalnum = dataEntity.getBigDecimal("opvalnum");
        DynamicObject opValCur = dataEntity.getDynamicObject("opvalcur");
        if (opvalnum != null && opvalnum.compareTo(BigDecimal.ZERO) != 0 && HRObjectUtils.isEmpty(opValCur)) {
            return HireSalaryKDStringHelper.opValNumComDataError();
        }
        return VALUE_EMPTY;
    }

    private static BigDecimal calculation(int payNum, BigDecimal bigDecimal, int amtPrecision) {
        // An empty amount gives null, which clears the target field.
        if (HRObjectUtils.isEmpty(bigDecimal)) {
            return null;
        }
        // Dividing by 100 always gives an exact decimal, so divide needs no rounding mode; the
        // scale is set afterwards with half-up rounding. Example: 1234.5 at 15 percent is 185.175,
        // which rounds to 185.18 at precision 2.
        return bigDecimal.multiply(new BigDecimal(String.valueOf(payNum))).divide(HUNDRED)
            .setScale(amtPrecision, BigDecimal.ROUND_HALF_UP);
    }
    
    /**
     * 校验并设置月薪
     * @param dataEntity 录用薪资实体
     * @param keys 字段集合
     * @param monthSalary 月薪
     * @param dataModel 模型
     * @return 是否设置
     */
    private static boolean checkAndSetSalary(DynamicObject dataEntity, String[] keys, String monthSalary,
        IDataModel dataModel) {
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal bigDecimal;
        for (String key : keys) {
            // Empty parts count as zero. Example at precision 2: parts 5000, empty and 1500 sum to
            // 6500, which is under 9999999999.99, so monthSalary is set to 6500.
            bigDecimal = HRObjectUtils.isEmpty(dataEntity.getBigDecimal(key))
                ? BigDecimal.ZERO : dataEntity.getBigDecimal(key);
            sum = sum.add(bigDecimal);
        }
        // Over the ceiling, every part is cleared and false is returned without touching the total
        // field.
        if (sum.compareTo(getMaxNum(dataEntity)) > 0) {
            for (String key : keys) {
                // Each clear runs between beginInit and endInit, so it is made in the model's init
                // mode; checkSalary, by contrast, clears without it.
                dataModel.beginInit();
                dataModel.setValue(key, null);
                dataModel.endInit();
            }
            return false;
        }

        dataModel.setValue(monthSalary, sum);

        return true;
    }
    
    
    /**
     * 校验年终奖
     * @param dataEntity 录用薪资实体
     * @param key 年终奖
     * @param dataModel 模型
     * @return 是否设置
     */
    private static boolean checkSalary(DynamicObject dataEntity, String key, IDataModel dataModel) {
        BigDecimal value = dataEntity.getBigDecimal(key);
        // Only an upper bound is checked, and a value exactly at the ceiling passes. Above it, the
        // field is cleared through a normal setValue.
        if (value.compareTo(getMaxNum(dataEntity)) > 0) {
            dataModel.setValue(key, null);
            return false;
        }

        return true;
    }
    
    private static String checkFee(DynamicObject dataEntity, String feeKey, String feeCompanyKey, String msg,
        String companyMsg, BigDecimal maxNum) {
        BigDecimal bigDecimal = dataEntity.getBigDecimal(feeKey);
        // An empty or zero fee passes without needing a company value.
        if (HRObjectUtils.isEmpty(bigDecimal) || bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
            return "";
        }
        // A nonzero fee is compared with the ceiling first. Only an in-range fee must also have
        // its company field filled. Example: trafficfee 300 with an empty trafficfeecompany
        // returns the company message.
        if (bigDecimal.compareTo(maxNum) > 0) {
            return String.format(Locale.ROOT, msg, maxNum);
        }
        String company = dataEntity.getString(feeCompanyKey);
        if (HRStringUtils.isEmpty(company)) {
            return companyMsg;
        }
        return VALUE_EMPTY;
    }

    private static String checkExcitation(DynamicObject dataEntity, String feeKey, String msg, BigDecimal maxNum) {
        BigDecimal bigDecimal = dataEntity.getBigDecimal(feeKey);
        // Same rule as checkFee without the company field: an empty or zero amount passes, and an
        // over-ceiling amount returns the message with the ceiling inserted.
        if (HRObjectUtils.isEmpty(bigDecimal) || bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
            return "";
        }
        if (bigDecimal.compareTo(maxNum) > 0) {
            return String.format(Locale.ROOT, msg, maxNum);
        }
        return VALUE_EMPTY;
    }
    
    /**
     * 判断申请单列表中是否存在定薪状态为成功的申请单
     * @param entry 申请单列表
     * @return 是否存在定薪状态为成功的申请单
     */
    public static boolean existSalarySuccessStatus(DynamicObjectCollection entry) {
        // Stops at the first row whose application file has set-salary status S. Rows without an
        // application file are skipped, and an empty collection gives false.
        for (DynamicObject dyData : entry) {
            // 判断申请单的定薪状态是否为成功
            DynamicObject appFileDy = (DynamicObject)dyData.get("appfile");
            if (appFileDy == null) {
                continue;
            }
            String salaryStatus = appFileDy.getString("setsalarystatus");
            if ("S".equals(salaryStatus)) {
                return true;
            }
        }
        return false;
    }
}
