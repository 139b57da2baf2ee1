package com.vivo.cardapk.presenter;

import com.vivo.cardapk.model.DetailBean;

/**
 * 详情数据请求回调监听器
 */

public interface DetailDataRequestListener {
    /**
     * 详情数据请求成功，回调该方法
     *
     * @param detailInfoBean
     */
    void onResponse(DetailBean detailInfoBean);

    /**
     * 详情数据请求失败，回调该方法
     */
    void onFail();
}
