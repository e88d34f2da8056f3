/*
 * Extracts display fields for one card from a CardData. The constructor copies the card ID and,
 * when validity exists, takes width and height from its priority and retries. It then walks the
 * template extras and routes each template by name to a field, using pickValue to choose a group
 * and read its "p" entry. pickValue prefers the group keyed by the current TokenHolder token, then
 * the "all" group, then the first group in the map's iteration order.
 */
package com.baidu.brain;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardTemplate;
import com.baidu.brain.card.model.CardTemplateGroup;
import com.baidu.brain.card.model.CardValidity;
import com.baidu.brain.support.TagLogger;
import com.baidu.brain.support.TokenHolder;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 展示的卡片数据
 */
public final class CardMetaData {
  private static final TagLogger logger = new TagLogger("CardData");

  protected String cardId;// 卡片ID，cardid

  protected String title;// 卡片标题文字

  protected String iconUrl;// 卡片图标图片URL地址

  protected String imageUrl;

  protected String description;// 卡片描述文字

  protected String description2;

  protected String actionText;

  protected String rate;

  protected int width;// 卡片宽度，取自 validity 中的 priority

  protected int height;// 卡片高度，取自 validity 中的 retries

  protected CardMetaData(CardData data) {
    this.cardId = data.getCardId();
    CardValidity validity = data.getValidity();
    // Without validity, width and height stay 0.
    if (null != validity) {
      this.width = validity.priority;
      this.height = validity.retries;
    }
    // getExtras must not be null and its values must all be CardTemplate; a later template with
    // the same name overwrites the earlier value, and names outside the seven cases are skipped.
    for (CardTemplate plugin : (Collection<CardTemplate>) data.getExtras().values()) {
      String pluginName = plugin.name;
      switch (pluginName) {
        case "title":
          title = pickValue(plugin.groups, pluginName);
          break;
        case "icon":
          iconUrl = pickValue(plugin.groups, pluginName);
          break;
        case "img":
          imageUrl = pickValue(plugin.groups, pluginName);
          break;
        case "des":
          description = pickValue(plugin.groups, pluginName);
          break;
        case "des2":
          description2 = pickValue(plugin.groups, pluginName);
          break;
        case "actiontext":
          actionText = pickValue(plugin.groups, pluginName);
          break;
        case "rate":
          rate = pickValue(plugin.groups, pluginName);
          break;
        default:
          // ignore
          break;
      }
    }
  }

  /**
   * 卡片ID
   */
  public String getCardId() {
    return cardId;
  }

  private static String pickValue(Map groups,
      String tag) {
    CardTemplateGroup group = (CardTemplateGroup) groups.get(TokenHolder.INSTANCE.getToken());
    if (null == group) {
      group = (CardTemplateGroup) groups.get("all");
    }
    if (null == group) {
      // Fallback when neither the token nor "all" matches: the first group in map iteration order;
      // an empty map leaves group null, so the result is null.
      Iterator iterator = groups.values().iterator();
      if (iterator.hasNext()) {
        group = (CardTemplateGroup) iterator.next();
      }
    }
    if (null == group) {
      return null;
    }
    Map items = group.values;
    String value = null;
    // Every recognized tag reads the same "p" key, and group.values must not be null; any other
    // tag yields null.
    switch (tag) {
      case "title":
      case "des":
      case "des2":
      case "actiontext":
      case "rate":
        value = (String) items.get("p");
        break;
      case "icon":
      case "img":
        value = (String) items.get("p");
        break;
      default:
        value = null;
        break;
    }
    return value;
  }

  /**
   * 卡片标题
   */
  public String getTitle() {
    return title;
  }

  @Override
  public String toString() {
    // Omits actionText, rate, width and height.
    StringBuffer buffer = new StringBuffer();
    buffer.append("CardMetaData ={ ").append("cardId =").append(cardId).append(",").
        append("title = ").append(title).append(",").
        append("des =").append(description).append(",").
        append("des2=").append(description2).append(",").
        append("iconUrl=").append(iconUrl).append(",").
        append("imageUrl=").append(imageUrl).append("}");
    return buffer.toString();
  }
}
