/*
 * Implementations style the advert page body and toolbar for an operation status;
 * PageAdvertContext calls the body method first, then the toolbar method.
 */
package kd.tsc.tspr.business.domain.advertising.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

public interface StateChangeAdvertPage {
    /**
     *@description 动态加载页面样式
     **/
    void showPageViewAfterLoadData(IFormView formView,OperationStatus operationStatus);
    /**
     * @Description 加载页面工具栏样式
     */
    void showPageBar(IFormView formView, OperationStatus operationStatus);
}
