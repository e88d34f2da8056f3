/*
 * Wraps one ad CardItem for the BrainAdManager queue, with a read flag that starts false; toString
 * shows the card's title.
 */
package com.baidu.dusecurity.module.trojan.manager;

import com.baidu.brain.CardItem;

public final class BrainAdMessage {
    public CardItem card;
    /**
     * 表示消息是否被读取
     */
    public boolean read;
    @SuppressWarnings("unused")
    private int counter = 0;
    public BrainAdMessage(final CardItem card) {
        this.card = card;
        this.read = false;
    }

    @Override
    public String toString() {
        return "BrainAdMessage title = " + this.card.metaData.getTitle();
    }
}
