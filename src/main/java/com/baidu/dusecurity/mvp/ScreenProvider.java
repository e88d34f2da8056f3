package com.baidu.dusecurity.mvp;

/**
 * 提供{@link Screen}的基本接口，意味着已经得到了一个可用的Screen.
 */
public interface ScreenProvider {
  /**
   * 获取当前Screen
   *
   * @return 当前Screen实体
   */
  Screen getScreen();
}
