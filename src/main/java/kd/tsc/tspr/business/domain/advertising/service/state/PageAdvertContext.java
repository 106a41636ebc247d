/*
 * Reads the form's operation status once at construction and hands it, with the view, to a
 * StateChangeAdvertPage implementation. changePageByState first restyles the loaded page, then the
 * toolbar.
 */
package kd.tsc.tspr.business.domain.advertising.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/**
 * 页面样式维护类，根据页面的操作状态改变广告页面的动态样式及工具栏样式
 */
public class PageAdvertContext {
    private OperationStatus operationStatus;
    private StateChangeAdvertPage stateChangeAdvert;
    private IFormView formView;
    public PageAdvertContext(StateChangeAdvertPage stateChangeAdvert, IFormView formView){
        // The status is read only once here, so a later status change on the view is not seen
        // until a new context is built.
        this.operationStatus = formView.getFormShowParameter().getStatus();
        this.formView = formView;
        this.stateChangeAdvert = stateChangeAdvert;
    }

    /**
     *@description 根据状态切换广告界面的动态样式
     **/
    public void changePageByState(){
        stateChangeAdvert.showPageViewAfterLoadData(formView,operationStatus);
        stateChangeAdvert.showPageBar(formView,operationStatus);
    }

}
