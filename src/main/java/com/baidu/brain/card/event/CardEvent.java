/*
 * Event for an action on a card, keyed by the event id, the card's id and the action, and tagged
 * "ENTRANCE_STEP". On construction it looks up the card group for the action and parses that
 * group's "p" XML into a map from child-element name to trimmed text.
 */
package com.baidu.brain.card.event;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardGroup;
import com.baidu.brain.support.KeyedRecord;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class CardEvent extends KeyedRecord {

	private CardData card;
	private CardGroup cardData;
	private Map params;
	
	public CardEvent(String id, String action, CardData cd) {
		this(id, action, cd, "ENTRANCE_STEP");
	}
	
	private CardEvent(String id, String action, CardData cd, String tag) {
		super(id, cd.getCardId(), action, tag);
		this.card = cd;
		// A null group here makes parseParams throw, hence the check in ViewCallback.onCardAction.
		this.cardData = this.card.getCardGroup(action);
		params = new HashMap();
		parseParams();
	}
	
	private void parseParams() {
		params.clear();
		String xml = (String) cardData.cards.get("p");
		// A missing "p" entry throws here, before the try, so the constructor fails; getBytes uses
		// the platform default charset.
		ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());  

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Documents that contain a DOCTYPE declaration are rejected when the parser
				// supports this feature.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception ignored) {
				// parser does not support this feature
			}
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        Document doc = builder.parse(stream);
			Element root = doc.getDocumentElement();
			NodeList child = root.getChildNodes();

			for (int i = 0; i != child.getLength(); i++) {
				if (child.item(i) instanceof Element) {
					Element e = (Element) child.item(i);
					// Only a text first child counts: for <r><a> x </a><b><c/></b></r>, a maps to
					// "x" and b is skipped, but <b>\n<c/></b> gives b an empty string.
					if (e.getFirstChild() instanceof Text) {
						Text t = (Text) e.getFirstChild();
						params.put(e.getTagName(), t.getData().trim());
					}
				}
			}
		} catch (Exception e) {
			//ignore
		}

	}
}
