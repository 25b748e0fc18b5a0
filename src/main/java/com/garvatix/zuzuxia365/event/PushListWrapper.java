/*
 * Event carrying pushed bulletin lines as GoodsDetail push beans, handed over as the list given.
 */
package com.garvatix.zuzuxia365.event;

import com.garvatix.zuzuxia365.entity.GoodsDetailEntity;

import java.util.List;

/**
 * Bulletin lines received by push.
 */
public class PushListWrapper {
    public List<GoodsDetailEntity.GoodsDetail.PushListBean> pushList;

    public PushListWrapper(List<GoodsDetailEntity.GoodsDetail.PushListBean> pushList) {
        this.pushList = pushList;
    }
}
