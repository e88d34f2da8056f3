package com.baidu.brain;

import java.util.List;

/**
 * 申请卡片结果回调
 */
public interface CardListener {

  /**
   * 申请卡片完成时回调 <br>
   * 申请失败时卡数据为空，有ID
   *
   * @param exportId exportId
   * @param cards cards
   */
  void onCardsLoaded(String exportId, List<CardItem> cards);
}
