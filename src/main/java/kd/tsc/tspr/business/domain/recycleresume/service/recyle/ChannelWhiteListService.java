/*
 * Turns each active channel white-list record into a resume recycle handler. getHandlerList loads
 * the records through ChannelWhiteListServiceHelper, instantiates the class named in each record's
 * handler field, and attaches the record to that handler. Handlers are returned in load order, and
 * no records gives an empty list.
 */
package kd.tsc.tspr.business.domain.recycleresume.service.recyle;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRTypesContainer;
import kd.tsc.tspr.business.domain.recycleresume.service.recyle.handler.RecycleResumeHandler;

public class ChannelWhiteListService {

    /**
     * Eager single instance. It holds no state, so every getHandlerList call reloads the records.
     */
    private static ChannelWhiteListService service = new ChannelWhiteListService();

    public static ChannelWhiteListService getInstance() {
        return service;
    }

    public List<RecycleResumeHandler> getHandlerList() {
        DynamicObject[] channelWhiteLists = ChannelWhiteListServiceHelper.getChannelWhiteList();

        List<RecycleResumeHandler> handlerList =
                Lists.newArrayListWithExpectedSize(channelWhiteLists.length);
        Arrays.stream(channelWhiteLists).forEach(channelWhiteList -> {

            String handler = channelWhiteList.getString("handler");
            // Each record gets its own new handler object. A named class that is not a
            // RecycleResumeHandler makes this cast throw ClassCastException.
            RecycleResumeHandler recycleResumeHandler =
                    (RecycleResumeHandler) HRTypesContainer.createInstance(handler);
            recycleResumeHandler.setChannelWhiteInfo(channelWhiteList);
            handlerList.add(recycleResumeHandler);
        });
        return handlerList;
    }
}
