/*
 * Records operation-log entries for application files when a recruiting specialist sends resumes
 * for screening and when an interviewer gives screening feedback. Each public method hands its
 * work to a shared fixed-size thread pool, so the caller returns at once. The queued task re-reads
 * the screening tasks, maps each to its candidate, and builds a message with common fields from
 * genAppFileDataForMsg. It then renders the log text from the message's properties through
 * OpRecordTextParser and sends all messages in one batch via OprecordMQ. Failures inside the try
 * block are logged, not rethrown.
 */
package kd.tsc.tspr.business.domain.oprecord.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tsc.tspr.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsrbs.business.domain.oprecord.service.OpRecordTextParser;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 投递相关的简历操作记录服务
 */
public class AppfileOpRecordService {
    private final static Log LOGGER = LogFactory.getLog(AppfileOpRecordService.class);

    /**
     * Holder-class singleton: INSTANCE is created when Instance is first loaded, so every caller
     * shares one service and one thread pool.
     */
    public static AppfileOpRecordService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static AppfileOpRecordService INSTANCE = new AppfileOpRecordService();
    }

    // 最大线程数
    private int MAX_THREADS = 2 * Runtime.getRuntime().availableProcessors() + 1;
    // 线程池
    private ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool(this.getClass().getName() + "_threadPool", MAX_THREADS);

    /**
     * Shared parser that renders operation text from a property map and an OpDefEnum template.
     */
    private OpRecordTextParser parser = OpRecordTextParser.getInstance();

    /**
     * 添加招聘专员-推荐筛选 操作记录
     */
    public void addResumeFilter(DynamicObject[] resumeFilterTasks,List<Long> presenteeIdList){
        // Filled by the pooled task and sent only after every task has been processed.
        List<OprecordMessageModel> modelList = new ArrayList<>();
        THREAD_POOL.execute(() -> {


            try {
                // Re-queries the tasks by id, so only the id of each passed object is needed and
                // the appfile and candidate fields come from storage.
                DynamicObject[] taskList = searchTaskByIds(resumeFilterTasks);
                Map<Long, DynamicObject> candidateMap = ResumeFilterHelper.getInstance().getCandidateMap(taskList);

                // Emits at most one record per application file: if tasks A and B both point to
                // appfile 7, only A produces a message.
                Set<Long> appfileSet = new HashSet<>();
                for (DynamicObject resumeFilterTask : taskList) {
                    DynamicObject appfile = resumeFilterTask.getDynamicObject("appfile");
                    Long appfileId = appfile.getLong("id");
                    if(appfileSet.contains(appfileId)){
                        continue;
                    }
                    appfileSet.add(appfileId);
                    // A candidate missing from the map throws NullPointerException on the next
                    // line, which lands in the catch, so no message from the batch is sent.
                    DynamicObject candidate = candidateMap.get(resumeFilterTask.getLong("candidate"));
                    String candidateName = candidate.getString("fullname");
                    OprecordMessageModel message = genAppFileDataForMsg("招聘专员", OpDefEnum.RESUME_FILTER,appfileId, candidateName);

                    // Turns the message's bean properties into a String map that serves as
                    // template parameters, extended with presentee and positionname below.
                    Map<String, String> param = BeanUtils.describe(message);
                    List<Map<String, Object>> users = UserServiceHelper.get(presenteeIdList,new String[]{"name"}, new String[]{"seq"});
                    // The name field is locale-aware, so its default-language value is taken; two
                    // users named X and Y become "X，Y", joined with a full-width comma.
                    List<String> userNames = users.stream().map(un -> ((OrmLocaleValue) un.get("name")).getDefaultItem()).collect(Collectors.toList());

                    String nameText = String.join("，", userNames);
                    param.put("presentee",nameText);
                    param.put("positionname",appfile.getString("position.name"));
                    String oprText = parser.parseOprText(param, OpDefEnum.RESUME_FILTER);
                    message.setOprtext(oprText);
                    modelList.add(message);
                } // for end

                // Reached only if every task built its message without an exception.
                OprecordMQ.sendOpRecordChangeMessage(modelList);
            } catch(Exception e){
                LOGGER.error("添加推荐筛选的操作记录失败",e);
            }
        });

    }

    /**
     * Collects the ids of the passed tasks and reloads them with only the candidate, id,
     * filterhandlepeople and appfile fields.
     */
    private DynamicObject[] searchTaskByIds(DynamicObject[] resumeFilterTasks){
        List<Long> resumeFilterIdList = Arrays.stream(resumeFilterTasks).map(rf -> rf.getLong("id")).collect(Collectors.toList());
        return ResumeFilterHelper.queryResumeFilterTasks(resumeFilterIdList, "candidate","id","filterhandlepeople","appfile");
    }


    /**
     * Fills the fields shared by both record kinds: fixed business entity tspr_appfile, fixed
     * object role, operator id and name from the current RequestContext, current time, and the
     * operation code of opDefEnum.
     */
    private OprecordMessageModel genAppFileDataForMsg(String roleName, OpDefEnum opDefEnum, Long bizObjId, String bizObjName){
        OprecordMessageModel message = new OprecordMessageModel();
        message.setBizentry("tspr_appfile");
        message.setOperatorrole(roleName);
        message.setOperator(RequestContext.get().getCurrUserId());
        message.setOperatorname(RequestContext.get().getUserName());
        message.setBizobj(bizObjId);
        message.setBizobjrole("候选人");
        message.setBizobjname(bizObjName);
        message.setOptime(new Date());
        message.setOpnumber(opDefEnum.getCode());
        return message;
    }


    /**
     * 面试官推荐反馈操作记录
     */
    public void addResumeFilterFeedback(List<DynamicObject> resumeFilterList){
        THREAD_POOL.execute(()->{
            List<OprecordMessageModel> modelList = new ArrayList<>();
            // These two lookups run before the try block, so an exception here is not logged by
            // the catch below.
            DynamicObject[] taskList = searchTaskByIds(resumeFilterList.toArray(new DynamicObject[resumeFilterList.size()]));
            Map<Long, DynamicObject> candidateMap = ResumeFilterHelper.getInstance().getCandidateMap(taskList);
            try {
                // Unlike addResumeFilter, there is no deduplication here: each task yields its own
                // record even when tasks share an application file.
                for (DynamicObject resumeFilterTask : taskList) {
                    DynamicObject appfile = resumeFilterTask.getDynamicObject("appfile");
                    Long appfileId = appfile.getLong("id");
                    DynamicObject candidate = candidateMap.get(resumeFilterTask.getLong("candidate"));
                    String candidateName = candidate.getString("fullname");

                    OprecordMessageModel message = genAppFileDataForMsg("面试官",OpDefEnum.RESUME_FILTER_FEEDBACK,appfileId,candidateName);


                    Map<String, String> param = BeanUtils.describe(message);
                    // Overrides the opnumber parameter produced by describe (the code) with the
                    // operation's name before the text is rendered.
                    param.put("opnumber",OpDefEnum.RESUME_FILTER_FEEDBACK.getName());
                    param.put("positionname", appfile.getString("position.name"));
                    String oprText = parser.parseOprText(param, OpDefEnum.RESUME_FILTER_FEEDBACK);
                    message.setOprtext(oprText);
                    modelList.add(message);
                }

                OprecordMQ.sendOpRecordChangeMessage(modelList);
            } catch(Exception e){
                LOGGER.error("添加筛选反馈的操作记录失败",e);
            }
        });
    }
}
