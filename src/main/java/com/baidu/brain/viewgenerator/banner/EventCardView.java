/*
 * Builds one event card: bindBusiness inflates the given layout into this view and, by the
 * inherited templateId, picks which child ids become the event image, the title text and the
 * placeholder image. fillData then walks the card's extras map and binds each entry by its name.
 * bindBusiness has to run first, because fillData and the binders dereference the fields it fills.
 * The image load callbacks post codes 3001 and 3002 to the shared ViewGenerator handler, and
 * handleMessage swaps the placeholder and the event image on those same codes. Clicks and gesture
 * taps on bound views end in onClick, which hands the view's ViewTag to a ViewGenerator.
 */
package com.baidu.brain.viewgenerator.banner;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.brain.card.model.CardGroup;
import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardTemplate;
import com.baidu.brain.support.ReportClient;
import com.baidu.brain.viewgenerator.ViewGeneratorFactory;
import com.baidu.brain.viewgenerator.DrawableIds;
import com.baidu.brain.viewgenerator.ViewIds;
import com.baidu.brain.viewgenerator.ViewGenerator;
import com.baidu.brain.viewgenerator.ColorIds;
import com.baidu.brain.viewgenerator.DimenIds;
import com.baidu.brain.viewgenerator.util.ResViewBinder;
import com.baidu.brain.viewgenerator.util.LogUtil;
import com.baidu.brain.viewgenerator.util.ViewTag;
import com.baidu.brain.viewgenerator.util.ViewGestureListener;
import com.baidu.brain.viewgenerator.util.view.DefaultImageView;

import java.util.Iterator;
import java.util.Map;

/**
 * 事件类型卡片ContentView实现
 */
public final class EventCardView extends BaseCardView {

    /**
     * event图片
     */
    private ImageView eventImageView;

    /**
     * action text
     */
    private TextView titleText;

    /**
     * default view
     */
    private DefaultImageView defaultImageView;

    /**
     * 上下文信息
     */
    private final Context context;

    /**
     * 构造方法
     *
     * @param ctx Context对象
     */
    public EventCardView(final Context ctx) {
        // The context is kept for inflating, for reaching the ViewGenerator and for building
        // gesture detectors later.
        super(ctx);
        context = ctx;
    }

    /**
     * 绑定视图
     *
     * @return 布局是否加载成功，成功返回true，失败返回false
     */
    @Override
    public boolean bindBusiness(final int layoutID) {
        // Starts true and only becomes false when there is no inflater or inflation yields null;
        // an unknown templateId or a missing child view is logged but still returns true.
        boolean ret = true;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            // attachToRoot is true, so the layout's children are added directly to this view,
            // which is where the findViewSafe lookups below search.
            View view = inflater.inflate(layoutID, this, true);
            if (view == null) {
                LogUtil.logError("view inflater error");
                ret = false;
            } else {
                // The inherited templateId must already be set: it chooses the child ids and the
                // styling, and fillData switches on the same strings, so a template accepted here
                // should also be handled there.
                switch (templateId) {
                    case "du_eim":
                    case "duecm":
                        LinearLayout.LayoutParams duparam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Left and right margins share one dimension and the top margin is zero;
                        // only the bottom gets its own dimension.
                        duparam.setMargins(getResources().getDimensionPixelOffset(DimenIds.duEventMarginLeftRight), 0,
                                getResources().getDimensionPixelOffset(DimenIds.duEventMarginLeftRight),
                                getResources().getDimensionPixelOffset(DimenIds.duEventMarginBottom));
                        setLayoutParams(duparam);
                        setOrientation(LinearLayout.VERTICAL);
                        // View.setBackground exists only from API 16, so older releases fall back
                        // to setBackgroundDrawable with the same drawable.
                        if (Build.VERSION.SDK_INT < 16) {
                            setBackgroundDrawable(getResources().getDrawable(DrawableIds.duBrainBgCard));
                        } else {
                            setBackground(getResources().getDrawable(DrawableIds.duBrainBgCard));
                        }
                        // A missing child is only logged; the field stays null, and a later bind
                        // of that widget throws, which fillData turns into false.
                        eventImageView = (ImageView) findViewSafe(ViewIds.brainEventImg);
                        if (eventImageView == null) {
                            LogUtil.logError("mEventImageView is null");
                        }
                        titleText = (TextView) findViewSafe(ViewIds.brainEventDownloadContent);
                        if (titleText == null) {
                            LogUtil.logError("mEventActionText is null");
                        }
                        defaultImageView = (DefaultImageView) findViewSafe(ViewIds.brainEventImgDefault);
                        if (defaultImageView == null) {
                            LogUtil.logError("mEventImageDefaultView is null");
                        }
                        break;
                    case "ckeim":
                    case "ckecm":
                        // The ck templates use a flat background color instead of the card
                        // drawable and set no margins; their title comes from a different id than
                        // in the du templates.
                        setOrientation(LinearLayout.VERTICAL);
                        setBackgroundColor(getResources().getColor(ColorIds.commonC4));
                        setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        eventImageView = (ImageView) findViewSafe(ViewIds.brainCkEventImg);
                        if (eventImageView == null) {
                            LogUtil.logError("mEventImageView is null");
                        }
                        titleText = (TextView) findViewSafe(ViewIds.brainCkEventDesView);
                        if (titleText == null) {
                            LogUtil.logError("mEventActionText is null");
                        }
                        defaultImageView = (DefaultImageView) findViewSafe(ViewIds.brainEventImgDefault);
                        if (defaultImageView == null) {
                            LogUtil.logError("mEventImageDefaultView is null");
                        }
                        break;
                    // The mgem template looks up no title, so titleText stays unset;
                    // fillMgEventTypeData in turn binds only images.
                    case "mgem":
                        setOrientation(LinearLayout.VERTICAL);
                        setBackgroundColor(getResources().getColor(ColorIds.commonC4));
                        setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        eventImageView = (ImageView) findViewSafe(ViewIds.brainMgAdEventImg);
                        if (eventImageView == null) {
                            LogUtil.logError("mEventImageView is null");
                        }
                        defaultImageView = (DefaultImageView) findViewSafe(ViewIds.brainEventImgDefault);
                        if (defaultImageView == null) {
                            LogUtil.logError("mEventImageDefaultView is null");
                        }
                        break;
                    // Unknown template: no field is set, yet the method still returns true because
                    // inflation succeeded.
                    default:
                        LogUtil.logError("initViews error not a reasonable type");
                        break;
                }
            }
        } else {
            // LayoutInflater.from returning null is treated like an inflation failure.
            LogUtil.logInfo("inflater failed ");
            ret = false;
        }
        return ret;
    }

    /**
     * 绑定数据
     *
     * @param cardMetaData 数据
     * @return 数据是否绑定成功
     */
    @Override
    public boolean fillData(final CardData cardMetaData) {
        // False when the data is null or any binder throws; an unknown template or an unrecognized
        // extras entry only logs and leaves it true.
        boolean ret = true;
        if (cardMetaData == null) {
            LogUtil.logError("cardMetaData == null ");
            ret = false;
        } else {
            try {
                // Templates are routed as in bindBusiness: du is handled inline here, ck and mgem
                // in helper methods.
                switch (templateId) {
                    case "du_eim":
                    case "duecm":
                        // Each extras entry maps a key to a CardTemplate whose name chooses the
                        // target widget; entries are handled in the map's iteration order, so a
                        // later entry with the same name overwrites an earlier one's content.
                        Map<String, CardTemplate> resData = cardMetaData.getExtras();
                        Iterator i = resData.entrySet().iterator();
                        LogUtil.logInfo("ckevent resData size = " + resData.size());
                        while (i.hasNext()) {
                            Map.Entry<String, CardTemplate> pairs = (Map.Entry<String, CardTemplate>) i.next();
                            CardTemplate metaData = pairs.getValue();
                            LogUtil.logInfo("Key = " + pairs.getKey() + ", type = " + metaData.name);
                            switch (metaData.name) {
                                case "img":
                                    bindImage(metaData, cardMetaData);
                                    break;
                                case "title":
                                    // The text is set first, then a ViewTag carrying the entry's
                                    // templateId is attached, and bindClickAction receives that
                                    // templateId with the card's attributes, so a click later
                                    // reports which element was pressed.
                                    ResViewBinder.setTextResData(metaData, titleText, cardMetaData.getSubType());
                                    ViewTag tag = new ViewTag();
                                    tag.label = metaData.templateId;
                                    titleText.setTag(tag);
                                    ResViewBinder.bindClickAction(this, metaData.templateId,
                                            cardMetaData.getAttributes(), titleText);
                                    break;
                                default:
                                    LogUtil.logError("Error file type = " + metaData.name);
                                    break;
                            }
                        }
                        break;
                    case "ckeim":
                    case "ckecm":
                        fillCkEventData(cardMetaData);
                        break;
                    case "mgem":
                        fillMgEventTypeData(cardMetaData);
                        break;
                    default:
                        LogUtil.logError("No corret template for event view");
                        break;
                }
            } catch (Exception ex) {
                LogUtil.logError("exception ex = " + ex.toString());
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Binds an mgem card: only entries named img reach bindImage; every other name, title
     * included, is logged as an error and skipped.
     */
    private void fillMgEventTypeData(final CardData cardMetaData) {
        Map<String, CardTemplate> resData = cardMetaData.getExtras();
        Iterator i;
        i = resData.entrySet().iterator();
        LogUtil.logInfo("fillMgEventTypeData resData size = " + resData.size());
        while (i.hasNext()) {
            Map.Entry<String, CardTemplate> pairs = (Map.Entry<String, CardTemplate>) i.next();
            CardTemplate metaData = pairs.getValue();
            LogUtil.logInfo("Key = " + pairs.getKey() + ", type = " + metaData.name);
            switch (metaData.name) {
                case "img":
                    bindImage(metaData, cardMetaData);
                    break;
                default:
                    LogUtil.logError("Error file type = " + metaData.name);
                    break;
            }
        }
    }

    /**
     * ck事件通知类型卡片
     *
     * @param cardMetaData 卡片元数据包含一级控件的类型定义数据
     */
    private void fillCkEventData(final CardData cardMetaData) {
        // Same per-entry dispatch as the du branch of fillData, writing the title into whichever
        // TextView bindBusiness found for the ck templates.
        Map<String, CardTemplate> resData = cardMetaData.getExtras();
        Iterator i;
        i = resData.entrySet().iterator();
        LogUtil.logInfo("ckevent resData size = " + resData.size());
        while (i.hasNext()) {
            Map.Entry<String, CardTemplate> pairs = (Map.Entry<String, CardTemplate>) i.next();
            CardTemplate metaData = pairs.getValue();
            LogUtil.logInfo("Key = " + pairs.getKey() + ", type = " + metaData.name);
            switch (metaData.name) {
                case "img":
                    bindImage(metaData, cardMetaData);
                    break;
                case "title":
                    ResViewBinder.setTextResData(metaData, titleText, cardMetaData.getSubType());
                    ViewTag viewTitleTag = new ViewTag();
                    viewTitleTag.label = metaData.templateId;
                    titleText.setTag(viewTitleTag);
                    ResViewBinder.bindClickAction(this, metaData.templateId,
                            cardMetaData.getAttributes(), titleText);
                    break;
                default:
                    LogUtil.logError("Error file type = " + metaData.name);
                    break;
            }
        }
    }

    /**
     * 图片绑定处理
     *
     * @param metaData 主点一级控件信息
     * @param cardData 卡片通用数据
     */
    private void bindImage(final CardTemplate metaData, final CardData cardData) {
        // The tag is attached while only its label is set; because the view holds this same
        // object, the actionType and gestureDetector assigned below are visible later through
        // getTag in onTouch and onClick.
        ViewTag tag = new ViewTag();
        tag.label = metaData.templateId;
        eventImageView.setTag(tag);
        ResViewBinder.setImageResData(this, metaData,
                eventImageView, cardData.getSubType());
        // "mb"来源的卡片不绑定手势点击
        if (!bubbleType.equals("mb")) {
            // Gestures are wired only when the attributes hold an entry for this element's
            // templateId whose groupId is not NO_ACTION; in any other case the image is shown but
            // gets no touch listener.
            Map<String, CardGroup> attributeMap = cardData.getAttributes();
            String key = metaData.templateId;
            if (attributeMap != null && attributeMap.containsKey(key)) {
                if (!attributeMap.get(key).groupId.equals("NO_ACTION")) {
                    // The group id becomes the action type that onClick later forwards inside the
                    // tag.
                    tag.actionType = attributeMap.get(key).groupId;
                    ViewGestureListener viewLongListener = new ViewGestureListener(this, eventImageView);
                    // Passing the shared ViewGenerator handler makes the detector post its
                    // internal timing messages, such as long-press timeouts, through that handler.
                    tag.gestureDetector = new GestureDetector(context, viewLongListener,
                            ViewGenerator.getInstance(context).handler);
                    // This view is the touch listener; onTouch finds the detector through the tag
                    // set above.
                    eventImageView.setOnTouchListener(this);
                }
            }
        }
    }

    /**
     * 点击事件处理
     *
     * @param view view
     */
    @Override
    public void onClick(final View view) {
        // The action is resolved from the clicked view's ViewTag, so every clickable view needs
        // one; the card data and exportID are inherited from the base card view.
        ViewGenerator viewGenerator = (ViewGenerator) ViewGeneratorFactory.create(context);
        ViewTag tag = (ViewTag) view.getTag();
        viewGenerator.onActionClick(cardMetaData, exportID, tag);
    }

    /**
     * Notified when an image is about to be loaded
     */
    @Override
    public void onLoadStart() {
        LogUtil.logInfo("onLoadingStarted image ");
    }

    /**
     * Notified when an error occurred during loading
     *
     * @param imageUri image uri
     */
    @Override
    public void onLoadFailed(final String imageUri, final View view, final String failReason) {
        LogUtil.logError("onLoadingFailed failed ");
        // The failure is reported under a fixed event id with the image URI first, for every
        // template.
        ReportClient.getInstance().reportStringEvent(924015, imageUri);
        // Only the du templates ask for the placeholder; ck and other templates stop after the
        // report.
        switch (templateId) {
            case "du_eim":
            case "duecm":
                Handler handler = ViewGenerator.getInstance(context).handler;
                Message message = Message.obtain();
                message.what = 3001;
                // arg1 carries the card id converted to an int by Integer.valueOf, and obj carries
                // the failed URI.
                message.arg1 = Integer.valueOf(cardMetaData.getCardId());
                message.obj = imageUri;
                handler.sendMessage(message);
                break;
            case "ckeim":
            case "ckecm":
                break;
            default:
                break;
        }
    }

    /**
     * Notified when an image is loaded successfully
     */
    @Override
    public void onLoadComplete() {
        // Posts code 3002 with the card id for every template; handleMessage reacts to that code
        // by hiding the placeholder and showing the event image.
        Handler handler = ViewGenerator.getInstance(context).handler;
        Message message = Message.obtain();
        message.what = 3002;
        message.arg1 = Integer.valueOf(cardMetaData.getCardId());
        handler.sendMessage(message);
    }

    /**
     * Switches visibility between the two image views: code 3002, posted on a successful load,
     * shows the event image, and code 3001, posted on a failed du load, shows the placeholder;
     * both views must have been found by bindBusiness.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3002:
                defaultImageView.setVisibility(GONE);
                eventImageView.setVisibility(VISIBLE);
                break;
            case 3001:
                defaultImageView.setVisibility(VISIBLE);
                eventImageView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards each touch to the detector stored in the view's ViewTag; returning true consumes
     * the event so the rest of the gesture keeps arriving here, while false for a tag without a
     * detector lets the event pass on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewTag tag = (ViewTag) v.getTag();
        GestureDetector gestureDetector = tag.gestureDetector;
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        } else {
            LogUtil.logError(" GestureDetector gestureDetector is null");
            return false;
        }
        return true;
    }

    /**
     * Treats a single tap as a click by passing the view to onClick, so a tap reports the tag's
     * action the same way; it returns false.
     */
    @Override
    public boolean onTap(View view) {
        LogUtil.logInfo("onSingleTapUp view =" + view);
        onClick(view);
        return false;
    }
}
