/*
 * Builds a function card in one of five templates: bindBusiness inflates the layout into this view
 * and, by the inherited templateId, chooses which child ids become the icon, title, descriptions
 * and action control. fillData then binds each extras entry by its name through small helper
 * methods. bindBusiness must run first, since every binder writes to the fields it finds. The du
 * templates use a LinearLayout action container holding a text view, the ck templates a single
 * Button, and only ckfunthree has a second description. A failed icon load reports the URI and
 * posts code 3003 with the card id to the shared ViewGenerator handler, and handleMessage sets a
 * default icon on that code.
 */
package com.baidu.brain.viewgenerator.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.brain.card.model.CardTemplate;
import com.baidu.brain.card.model.CardData;
import com.baidu.brain.support.ReportClient;
import com.baidu.brain.viewgenerator.ViewGeneratorFactory;
import com.baidu.brain.viewgenerator.ViewIds;
import com.baidu.brain.viewgenerator.ViewGenerator;
import com.baidu.brain.viewgenerator.ColorIds;
import com.baidu.brain.viewgenerator.DimenIds;
import com.baidu.brain.viewgenerator.util.ResViewBinder;
import com.baidu.brain.viewgenerator.util.LogUtil;
import com.baidu.brain.viewgenerator.util.ViewTag;
import com.baidu.brain.viewgenerator.util.IconHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 功能卡片ContentView实现
 */
public final class FunCardView extends BaseCardView {

    /**
     * 功能模块ICON
     */
    private ImageView iconView;

    /**
     * 功能模块标题
     */
    private TextView funTitle;

    /**
     * 功能模块描述
     */
    private TextView funDescription;

    /**
     * 功能模块描述2
     */
    private TextView funDescription2;

    /**
     * 功能模块下载按钮（FUN_IN）
     */
    private LinearLayout funActionButton;

    /**
     * action text
     */
    private TextView adActionText;

    /** CK Button */
    private Button ckButton;

    /**
     * 上下文信息
     */
    private final Context context;

    /**
     * 构造方法
     *
     * @param ctx Context对象
     */
    public FunCardView(final Context ctx) {
        // Holds the context for inflation and for reaching the ViewGenerator.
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
        // Becomes false only when there is no inflater or inflation returns null; an unknown
        // template or a missing child is logged and still returns true.
        boolean ret = true;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            // With attachToRoot true the children land inside this view, which is where
            // findViewSafe looks.
            View view = inflater.inflate(layoutID, this, true);
            if (view == null) {
                LogUtil.logError("View inflater error");
                ret = false;
            } else {
                // templateId must be set beforehand; fillData branches on the same strings, so a
                // new template needs a case in both methods.
                switch (templateId) {
                    // The du templates change neither orientation, background nor layout params,
                    // so this view keeps whatever was set on it before.
                    case "dufunin":
                    case "du_funout":
                        funTitle = (TextView) findViewSafe(
                                ViewIds.brainFunTitle);
                        if (funTitle == null) {
                            LogUtil.logError("mFunTitle is null");
                        }
                        iconView = (ImageView) findViewSafe(ViewIds.brainFunIcon);
                        if (iconView == null) {
                            LogUtil.logError("mIcon is null");
                        }
                        funDescription = (TextView) findViewSafe(
                                ViewIds.brainFunDes);
                        if (funDescription == null) {
                            LogUtil.logError("mFunDescription is null");
                        }
                        // The du action is a LinearLayout container: the text goes into
                        // adActionText inside it, while the click is bound to the container
                        // itself.
                        funActionButton = (LinearLayout) findViewSafe(
                                ViewIds.brainFunDownloadBtn);
                        if (funActionButton == null) {
                            LogUtil.logError("mFunActionButton is null");
                        }
                        adActionText = (TextView) findViewSafe(
                                ViewIds.brainFunDownloadContent);
                        if (adActionText == null) {
                            LogUtil.logError("mADActionText is null");
                        }
                        break;
                    case "ckfunin":
                    case "ckfunout":
                        // ck cards are horizontal rows with a flat background and a fixed height
                        // read from a dimension; ckfunthree reads its height from a different
                        // dimension.
                        setOrientation(LinearLayout.HORIZONTAL);
                        setBackgroundColor(getResources().getColor(ColorIds.commonC4));
                        setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelOffset(DimenIds.commonS16)));
                        funTitle = (TextView) findViewSafe(
                                ViewIds.brainCkAdAppTitle);
                        if (funTitle == null) {
                            LogUtil.logError("mFunTitle is null");
                        }
                        iconView = (ImageView) findViewSafe(
                                ViewIds.brainCkFunIcon);
                        if (iconView == null) {
                            LogUtil.logError("mIcon is null");
                        }
                        funDescription = (TextView) findViewSafe(
                                ViewIds.brainCkAdAppDesCount);
                        if (funDescription == null) {
                            LogUtil.logError("mFunDescription is null");
                        }
                        // ck templates use a Button for the action; funActionButton and
                        // adActionText stay unset for them, which is why their actiontext entries
                        // go to bindActionText instead.
                        ckButton = (Button) findViewSafe(
                                ViewIds.brainCkAdAppActionBtn);
                        if (ckButton == null) {
                            LogUtil.logError("mCkButton is null");
                        }
                        break;
                    case "ckfunthree":
                        setOrientation(LinearLayout.HORIZONTAL);
                        setBackgroundColor(getResources().getColor(ColorIds.commonC4));
                        setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelOffset(DimenIds.commonS5)));
                        funTitle = (TextView) findViewSafe(
                                ViewIds.brainCkAdAppTitle);
                        if (funTitle == null) {
                            LogUtil.logError("mFunTitle is null");
                        }
                        iconView = (ImageView) findViewSafe(
                                ViewIds.brainCkFunIcon);
                        if (iconView == null) {
                            LogUtil.logError("mIcon is null");
                        }
                        funDescription = (TextView) findViewSafe(
                                ViewIds.brainCkAdAppDesCount);
                        if (funDescription == null) {
                            LogUtil.logError("mFunDescription is null");
                        }
                        // Only ckfunthree looks up the second description; for every other
                        // template funDescription2 stays null, which fillCkThreeData checks before
                        // use.
                        funDescription2 = (TextView) findViewSafe(
                                ViewIds.brainCkAdAppDesWord);
                        if (funDescription2 == null) {
                            LogUtil.logError("mFunDescription2 is null");
                        }
                        ckButton = (Button) findViewSafe(
                                ViewIds.brainCkAdAppActionBtn);
                        if (ckButton == null) {
                            LogUtil.logError("mCkButton is null");
                        }
                        break;
                    // Unknown template: nothing is looked up and the result is still true.
                    default:
                        LogUtil.logError("initViews error not a reasonable type");
                        break;
                }
            }
        } else {
            LogUtil.logInfo("Inflater failed ");
            ret = false;
        }
        return ret;
    }

    /**
     * 绑定卡片数据
     *
     * @param cardMetaData 数据
     * @return 数据是否绑定成功
     */
    @Override
    public boolean fillData(final CardData cardMetaData) {
        // False for null data or when any binder throws; unknown entry names and templates are
        // only logged.
        boolean ret = true;
        if (cardMetaData == null) {
            LogUtil.logError("cardMetaData == null ");
            ret = false;
        } else {
            try {
                switch (templateId) {
                    case "dufunin":
                    case "du_funout":
                        // Values are cast to CardTemplate at run time; a value of another type
                        // throws ClassCastException, which the catch below turns into a false
                        // result.
                        Set set = cardMetaData.getExtras().entrySet();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            LogUtil.logInfo("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                            CardTemplate metaData = (CardTemplate) entry.getValue();
                            // The entry's name picks the widget; for example an entry named des
                            // goes to bindDescription and fills funDescription, while an unknown
                            // name is logged and skipped.
                            switch (metaData.name) {
                                case "icon":
                                    bindIcon(metaData, cardMetaData);
                                    break;
                                case "title":
                                    bindTitle(metaData, cardMetaData);
                                    break;
                                case "des":
                                    bindDescription(metaData, cardMetaData);
                                    break;
                                case "actiontext":
                                    // Text goes into adActionText, but the tag and click action go
                                    // onto funActionButton, so the whole container reacts and
                                    // onClick reads the tag from it.
                                    ResViewBinder.setTextResData(metaData, adActionText, cardMetaData.getSubType());
                                    ViewTag tag = new ViewTag();
                                    tag.label = metaData.templateId;
                                    funActionButton.setTag(tag);
                                    ResViewBinder.bindClickAction(this, metaData.templateId,
                                            cardMetaData.getAttributes(), funActionButton);
                                    break;
                                default:
                                    LogUtil.logError("Error file type");
                                    break;
                            }
                        }
                        break;
                    case "ckfunin":
                    case "ckfunout":
                        fillCkData(cardMetaData);
                        break;
                    case "ckfunthree":
                        fillCkThreeData(cardMetaData);
                        break;
                    default:
                        LogUtil.logError("wrong  template id ");
                        break;
                }
            } catch (Exception ex) {
                // Any exception from a binder, such as a field left null because its id was
                // missing, ends the loop and yields false; entries after the failing one are not
                // bound.
                LogUtil.logError("fillData exception =" + ex.toString());
                ret = false;
            }
        }
        return ret;
    }

    /**
     * ckfunthree类型卡片数据绑定处理
     *
     * @param cardMetaData 卡片元数据
     */
    private void fillCkThreeData(final CardData cardMetaData) {
        // Like fillCkData, but img is also accepted as an icon and des2 is bound to the second
        // description.
        Set set = cardMetaData.getExtras().entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            LogUtil.logInfo("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            CardTemplate metaData = (CardTemplate) entry.getValue();
            switch (metaData.name) {
                case "icon":
                case "img":
                    bindIcon(metaData, cardMetaData);
                    break;
                case "title":
                    bindTitle(metaData, cardMetaData);
                    break;
                case "des":
                    bindDescription(metaData, cardMetaData);
                    break;
                // rate entries are accepted without binding anything and, unlike unknown names,
                // are not logged as errors.
                case "rate":
                    break;
                case "des2":
                    // The null check keeps a des2 entry harmless when the layout has no second
                    // description view.
                    if (funDescription2 != null) {
                        ViewTag tag = new ViewTag();
                        tag.label = metaData.templateId;
                        funDescription2.setTag(tag);
                        ResViewBinder.setTextResData(metaData, funDescription2, cardMetaData.getSubType());
                        ResViewBinder.bindClickAction(this,
                                metaData.templateId, cardMetaData.getAttributes(), funDescription2);
                    }
                    break;
                case "actiontext":
                    bindActionText(metaData, cardMetaData);
                    break;
                default:
                    LogUtil.logError("Error file type");
                    break;
            }
        }
    }

    /**
     * CK功能卡片数据绑定处理
     *
     * @param cardMetaData 卡片通用数据
     */
    private void fillCkData(final CardData cardMetaData) {
        // Used for ckfunin and ckfunout: icon, title and description go through the common binders
        // and actiontext goes to the Button.
        Set set = cardMetaData.getExtras().entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            LogUtil.logInfo("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            CardTemplate metaData = (CardTemplate) entry.getValue();
            switch (metaData.name) {
                case "icon":
                    bindIcon(metaData, cardMetaData);
                    break;
                case "title":
                    bindTitle(metaData, cardMetaData);
                    break;
                case "des":
                    bindDescription(metaData, cardMetaData);
                    break;
                case "rate":
                    break;
                case "actiontext":
                    bindActionText(metaData, cardMetaData);
                    break;
                default:
                    LogUtil.logError("Error file type");
                    break;
            }
        }
    }

    /**
     * 功能卡片图标数据绑定处理
     *
     * @param metaData 一级控件元数据
     * @param cardData 卡片通用数据
     */
    private void bindIcon(final CardTemplate metaData, final CardData cardData) {
        // The tag carries the element's templateId and position 1; the other binders in this class
        // leave position at its default.
        ViewTag tag = new ViewTag();
        tag.label = metaData.templateId;
        tag.position = 1;
        iconView.setTag(tag);
        ResViewBinder.setImageResData(this, metaData,
                iconView, cardData.getSubType());
        // The icon is clickable too, with its action looked up by the same templateId in the card
        // attributes.
        ResViewBinder.bindClickAction(this, metaData.templateId,
                cardData.getAttributes(), iconView);
    }

    /**
     * title信息处理
     *
     * @param metaData 一级控制信息
     * @param cardData 卡片通用数据
     */
    private void bindTitle(final CardTemplate metaData, final CardData cardData) {
        // Attaches the tag before binding, so the click action can read the element's templateId
        // back from the view.
        ViewTag tag = new ViewTag();
        tag.label = metaData.templateId;
        funTitle.setTag(tag);
        ResViewBinder.setTextResData(metaData, funTitle, cardData.getSubType());
        ResViewBinder.bindClickAction(this, metaData.templateId,
                cardData.getAttributes(), funTitle);
    }

    /**
     * 描述信息绑定处理
     *
     * @param metaData 一级控制信息
     * @param cardData 卡片通用数据
     */
    private void bindDescription(final CardTemplate metaData, final CardData cardData) {
        // Same pattern as bindTitle, targeting funDescription.
        ViewTag tag = new ViewTag();
        tag.label = metaData.templateId;
        funDescription.setTag(tag);
        ResViewBinder.setTextResData(metaData, funDescription, cardData.getSubType());
        ResViewBinder.bindClickAction(this, metaData.templateId,
                cardData.getAttributes(), funDescription);
    }

    /**
     * ACTION_TEXT信息绑定处理
     *
     * @param metaData 一级控制信息
     * @param cardData 卡片通用数据
     */
    private void bindActionText(final CardTemplate metaData, final CardData cardData) {
        // Targets the Button that bindBusiness finds only for ck templates, and is called only
        // from the ck fill methods.
        ResViewBinder.setTextResData(metaData, ckButton, cardData.getSubType());
        ViewTag actionTag = new ViewTag();
        actionTag.label = metaData.templateId;
        ckButton.setTag(actionTag);
        ResViewBinder.bindClickAction(this, metaData.templateId,
                cardData.getAttributes(), ckButton);
    }

    /**
     * 点击事件处理
     *
     * @param view view
     */
    @Override
    public void onClick(final View view) {
        // The clicked view's ViewTag, set by the binders, tells the generator which element was
        // pressed; card data and exportID are inherited from the base card view.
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
        // Reports the failed URI under a fixed event id, then posts code 3003 with the card id to
        // the shared handler.
        ReportClient.getInstance().reportStringEvent(924015, imageUri);
        Handler handler = ViewGenerator.getInstance(context).handler;
        Message message = Message.obtain();
        message.what = 3003;
        // Integer.valueOf converts the card id to the int stored in arg1.
        message.arg1 = Integer.valueOf(cardMetaData.getCardId());
        handler.sendMessage(message);
        LogUtil.logError("funcation Card View onLoadingFailed failed "+"imageUrl = "+imageUri+", id ="+cardMetaData.getCardId()+"");
    }

    /**
     * Notified when an image is loaded successfully
     */
    @Override
    public void onLoadComplete() {
        // Nothing to do here
    }

    /**
     * Code 3003, posted by onLoadFailed, replaces the icon with a default that IconHelper picks
     * from the card data; other codes are ignored, and onLoadComplete posts nothing.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3003:
                IconHelper.setDefaultIcon(iconView, cardMetaData);
                break;
            default:
                break;
        }
    }
}
