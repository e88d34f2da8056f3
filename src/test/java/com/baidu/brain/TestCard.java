/*
 * Test builder for CardData: it sets the inherited fields directly and offers chained methods to
 * add elements, click actions and a validity window. Elements go into extras under their key, and
 * actions go into attributes under the same key, which is how an element is tied to its action.
 */
package com.baidu.brain;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardGroup;
import com.baidu.brain.card.model.CardTemplate;
import com.baidu.brain.card.model.CardTemplateGroup;
import com.baidu.brain.card.model.CardValidity;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** A card's data as the card source hands it over (CardData has no public setters). */
public final class TestCard extends CardData {
    public TestCard(String cardId, String mainType, String subType, String templateId) {
        this.cardId = cardId;
        this.mainType = mainType;
        this.subType = subType;
        this.templateId = templateId;
        // extras is a LinkedHashMap, so elements keep the order in which res added them.
        this.extras = new LinkedHashMap();
        this.attributes = new HashMap();
    }

    /** One element (title, des, img, ...) with its value for one language group. */
    public TestCard res(String key, String name, String language, String value) {
        // An existing key is reused, so calling res twice with "t1" adds a second language group
        // to one element; the name from the first call is kept.
        CardTemplate template = (CardTemplate) extras.get(key);
        if (template == null) {
            template = new CardTemplate();
            template.name = name;
            template.templateId = key;
            template.groups = new HashMap();
            extras.put(key, template);
        }
        CardTemplateGroup group = new CardTemplateGroup();
        // The value is stored under "p"; calling again with the same language replaces that group.
        group.values.put("p", value);
        template.groups.put(language, group);
        return this;
    }

    /** The click action of an element: its group id and its XML parameters. */
    public TestCard action(String key, String groupId, String xml) {
        CardGroup group = new CardGroup();
        group.groupId = groupId;
        // The XML parameters sit under "p" in an immutable single-entry map.
        group.cards = Collections.singletonMap("p", xml);
        attributes.put(key, group);
        return this;
    }

    public TestCard validity(int priority, int retries, long startOffsetMs, long endOffsetMs) {
        validity = new CardValidity();
        validity.priority = priority;
        validity.retries = retries;
        // Both times are offsets from one now reading, so -DAY and DAY give a window from
        // yesterday to tomorrow.
        long now = System.currentTimeMillis();
        validity.startTime = new java.util.Date(now + startOffsetMs);
        validity.endTime = new java.util.Date(now + endOffsetMs);
        return this;
    }
}
