/*
 * Builds and fills one ad card whose layout depends on the inherited templateId: ck_smad and
 * ckbigad, mgfun, or du_smad, dubigad and dugenad. bindBusiness must run first, because it
 * inflates the layout and stores the child views that the fillData binders write into. fillData
 * walks the card's extras map and sends each entry, by its name, to a binder for title,
 * description, icon, image, action text or rate. It then sets the big image's visibility per
 * template. When bubbleType is "mb", the binders skip click binding. If an icon image fails to
 * load, message 3003 is posted, and handleMessage answers that code by setting a default icon.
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

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardTemplate;
import com.baidu.brain.image.view.ImageLoadListener;
import com.baidu.brain.support.ReportClient;
import com.baidu.brain.viewgenerator.ViewGenerator;
import com.baidu.brain.viewgenerator.ViewGeneratorFactory;
import com.baidu.brain.viewgenerator.ViewIds;
import com.baidu.brain.viewgenerator.ColorIds;
import com.baidu.brain.viewgenerator.util.IconHelper;
import com.baidu.brain.viewgenerator.util.LogUtil;
import com.baidu.brain.viewgenerator.util.ResViewBinder;
import com.baidu.brain.viewgenerator.util.ViewTag;

import java.util.Iterator;
import java.util.Map;

/**
 * BannerAdview用来支持有图的，比如原生的大图广告样式
 */

public final class BannerAdView extends BaseCardView implements ImageLoadListener {
    // 第一和第二行控件
    private TextView adTitle;
    /**
     * The title, description and icon views are looked up for every known template, but under
     * different view ids per template family.
     */
    private TextView adDescription;
    private LinearLayout actionLayout;

    /**
     * Only the du_* templates set this field; it receives the action text, while actionLayout
     * receives that entry's tag and click binding.
     */
    private TextView actionText = null;
    /**
     * Only ck_smad and ckbigad set this field; it takes the action text, its tag and its click
     * binding together.
     */
    private Button actionButton;
    private ImageView iconView = null;
    /**
     * Set for the ck and du templates only; for mgfun it stays null, which is why the visibility
     * pass in fillData checks for null first.
     */
    private ImageView bigAdView = null;

    // rate_image和rate_text
    private ImageView rateImage = null;
    /**
     * rateImage and rateText are only set for the du_* templates; they are made visible when a
     * "rate" entry is bound.
     */
    private TextView rateText = null;

    /**
     * Only the mgfun template sets this field; bindMgCardData uses it as the action-text target.
     */
    private TextView mobularActionText = null;

    /**
     * Kept for inflating the layout in bindBusiness and for reaching ViewGenerator in onClick and
     * onLoadFailed.
     */
    private final Context context;
    /**
     * Reset at the start of the ck and du binding passes and set true once an "img" entry is
     * bound; the visibility pass in fillData reads it for ck_smad, ckbigad and dugenad.
     */
    private boolean hasImage = false;
    /**
     * Reset before each du_* binding pass and set when a "rate" entry appears.
     */
    private boolean hasRate = false;

    public BannerAdView(final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns false only when the inflater or the inflate call yields null. An unknown templateId
     * is logged but still returns true, with no child views stored. Views that cannot be found are
     * logged and left null, so later binding for that field depends on the layout containing the
     * id.
     */
    @Override
    public boolean bindBusiness(final int id) {
        boolean isSuccess = true;
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            LogUtil.logInfo("inflater failed ");
            isSuccess = false;
        } else {
            // With attachToRoot set to true, the inflated views are added to this view and the
            // root is returned.
            if (inflater.inflate(id, this, true) == null) {
                isSuccess = false;
                LogUtil.logError("view inflater error");
            } else {
                switch (templateId) {
                    case "ck_smad":
                    case "ckbigad":
                        // Only the ck templates configure this container (vertical, fixed
                        // background colour, full width with wrapped height); the other templates
                        // keep what the layout and the caller give them.
                        setOrientation(VERTICAL);
                        setBackgroundColor(getResources().getColor(
                                ColorIds.commonC4));
                        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));
                        adTitle = (TextView) findViewSafe(ViewIds.ckGenadAdTitle);
                        if (adTitle == null) {
                            LogUtil.logError("mAdTitle is null");
                        }
                        iconView = (ImageView) findViewSafe(ViewIds.ckGenadAdIcon);
                        if (iconView == null) {
                            LogUtil.logError("mIcon is null");
                        }
                        adDescription = (TextView) findViewSafe(ViewIds.ckGenadAdDes);
                        if (adDescription == null) {
                            LogUtil.logError("mAdDescription is null");
                        }
                        actionButton = (Button) findViewSafe(ViewIds.ckGenadAdDownloadBtn);
                        if (actionButton == null) {
                            LogUtil.logError("mADActionButton is null");
                        }
                        bigAdView = (ImageView) findViewSafe(ViewIds.ckGenadAdImg);
                        if (bigAdView == null) {
                            LogUtil.logError("mBigAdView is null");
                        }
                        break;
                    // The mgfun layout has no big image, action button or rate views, so those
                    // fields are not touched here.
                    case "mgfun":
                        adTitle = (TextView) findViewSafe(ViewIds.appTitle);
                        if (adTitle == null) {
                            LogUtil.logError("mAdTitle is null");
                        }
                        iconView = (ImageView) findViewSafe(ViewIds.brainMgAdAppCon);
                        if (iconView == null) {
                            LogUtil.logError("mIcon is null");
                        }
                        adDescription = (TextView) findViewSafe(ViewIds.appDes);
                        if (adDescription == null) {
                            LogUtil.logError("mAdDescription is null");
                        }
                        mobularActionText = (TextView) findViewSafe(ViewIds.brainMgAdAppDownload);
                        if (mobularActionText == null) {
                            LogUtil.logError("mADActionButton is null");
                        }
                        break;
                    // The du_* templates look up eight views, including the rate pair and the
                    // layout that holds the action.
                    case "du_smad":
                    case "dubigad":
                    case "dugenad":
                        adTitle = (TextView) findViewSafe(ViewIds.brainAdAppTitle);
                        if (adTitle == null) {
                            LogUtil.logError("mAdTitle is null");
                        }
                        iconView = (ImageView) findViewSafe(ViewIds.brainAdIcon);
                        if (iconView == null) {
                            LogUtil.logError("mIcon is null");
                        }
                        adDescription = (TextView) findViewSafe(ViewIds.brainAdAppDescription);
                        if (adDescription == null) {
                            LogUtil.logError("mAdDescription is null");
                        }
                        actionLayout = (LinearLayout) findViewSafe(ViewIds.brainAdDownloadBtn);
                        if (actionLayout == null) {
                            LogUtil.logError("mADActionButton is null");
                        }
                        actionText = (TextView) findViewSafe(ViewIds.brainAdDownloadContent);
                        if (actionText == null) {
                            LogUtil.logError("mADActionText is null");
                        }
                        rateText = (TextView) findViewSafe(ViewIds.brainAdAppRateBarTxt);
                        if (rateText == null) {
                            LogUtil.logError("mRateTextView is null");
                        }
                        rateImage = (ImageView) findViewSafe(ViewIds.brainAdAppRateImg);
                        if (rateImage == null) {
                            LogUtil.logError("mRateImg is null ");
                        }
                        bigAdView = (ImageView) findViewSafe(ViewIds.brianAdImage);
                        if (bigAdView == null) {
                            LogUtil.logError("mBigAdView is null");
                        }
                        break;
                    default:
                        LogUtil.logError("initViews error not a reasonable type");
                        break;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns false only for null card data; any other input returns true, even for an unknown
     * template, in which case no extras are read and the big image is hidden if it exists.
     */
    @Override
    public boolean fillData(final CardData cardMetaData) {
        if (cardMetaData == null) {
            LogUtil.logError("cardMetaData == null ");
            return false;
        } else {
            switch (templateId) {
                case "ck_smad":
                case "ckbigad":
                    // ck和du的样式只是有细微的区别，其它都是一样的
                    bindDuCardData(cardMetaData);
                    break;
                case "mgfun":
                    bindMgCardData(cardMetaData);
                    break;
                case "du_smad":
                case "dubigad":
                case "dugenad":
                    // The du_* templates bind inline rather than through a helper, because their
                    // action and rate entries target actionLayout, actionText and the rate views.
                    final Map<String, CardTemplate> resMap = cardMetaData.getExtras();
                    final Iterator<Map.Entry<String, CardTemplate>> iterator = resMap
                            .entrySet().iterator();
                    // Both flags are cleared so that a view filled for an earlier card does not
                    // keep its image or rate state.
                    hasImage = false;
                    hasRate = false;
                    LogUtil.logInfo(" Ad res size = " + resMap.size());
                    while (iterator.hasNext()) {
                        final Map.Entry<String, CardTemplate> entry = iterator
                                .next();
                        final CardTemplate tempdata = entry
                                .getValue();
                        LogUtil.logInfo("Key = " + entry.getKey() + ", type = "
                                + tempdata.name);
                        // Entries are handled in the map's iteration order; if two entries share a
                        // name, the later one overwrites the same view. Unknown names are only
                        // logged.
                        switch (tempdata.name) {
                            case "des":
                                bindDescription(tempdata, cardMetaData);
                                break;
                            case "title":
                                bindTitle(tempdata, cardMetaData);
                                break;
                            case "icon":
                                bindIcon(tempdata, cardMetaData);
                                break;
                            case "img":
                                bindImage(tempdata, cardMetaData);
                                hasImage = true;
                                break;
                            case "actiontext":
                                // The text goes to actionText, but the tag and the click target
                                // are set on actionLayout, so taps on the whole action area reach
                                // onClick with this tag.
                                ResViewBinder.setTextResData(tempdata, actionText,
                                        cardMetaData.getSubType());
                                final ViewTag actionTag = new ViewTag();
                                actionTag.label = tempdata.templateId;
                                actionLayout.setTag(actionTag);
                                // In "mb" mode the action view is registered with the card through
                                // logCardRegister instead of getting a click action.
                                if (bubbleType.equals("mb")) {
                                    ResViewBinder.logCardRegister(
                                            BannerAdView.this.cardMetaData, actionLayout);
                                } else {
                                    ResViewBinder.bindClickAction(BannerAdView.this,
                                            tempdata.templateId,
                                            cardMetaData.getAttributes(),
                                            actionLayout);
                                }
                                break;
                            case "rate":
                                hasRate = true;
                                final ViewTag actionTag2 = new ViewTag();
                                actionTag2.label = tempdata.templateId;
                                // The tag is attached before the numeric text is set, so the view
                                // already carries its label when binding happens.
                                rateText.setTag(actionTag2);
                                ResViewBinder.setNumericTextResData(tempdata, rateText,
                                        cardMetaData.getSubType());
                                if (!bubbleType.equals("mb")) {
                                    ResViewBinder.bindClickAction(BannerAdView.this,
                                            tempdata.templateId,
                                            cardMetaData.getAttributes(), rateText);
                                }
                                if (hasRate) {
                                    rateText.setVisibility(View.VISIBLE);
                                    rateImage.setVisibility(View.VISIBLE);
                                }
                                break;
                            default:
                                LogUtil.logError("Error file type =" + tempdata.name);
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }

            // Decides the big image's visibility after binding. For example, ckbigad with no "img"
            // entry leaves hasImage false and hides the image; dubigad always shows it; du_smad
            // always hides it; mgfun and unknown templates fall to the default branch.
            switch (templateId) {
                case "ck_smad":
                case "ckbigad":
                case "dugenad":
                    if (hasImage && bigAdView != null) {
                        LogUtil.logInfo("Big AdView is show");
                        bigAdView.setVisibility(View.VISIBLE);
                    } else if (bigAdView != null) {
                        bigAdView.setVisibility(View.GONE);
                        LogUtil.logInfo("Big AdView is hide");
                    }
                    break;
                case "du_smad":
                    if (bigAdView != null) {
                        bigAdView.setVisibility(View.GONE);
                    }
                    break;
                case "dubigad":
                    if (bigAdView != null) {
                        bigAdView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    if (bigAdView != null) {
                        bigAdView.setVisibility(View.GONE);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Handles the ck_smad and ckbigad templates with the same dispatch as the du branch of
     * fillData. Here the action text, its tag and its click binding all go onto actionButton, and
     * "rate" entries fall into the default error log.
     */
    private void bindDuCardData(final CardData cardMetaData) {
        final Map<String, CardTemplate> resMap = cardMetaData.getExtras();
        final Iterator<Map.Entry<String, CardTemplate>> iterator = resMap
                .entrySet().iterator();
        LogUtil.logInfo(" Ad res size = " + resMap.size());
        // Only hasImage is reset here, because this path never reads or sets hasRate.
        hasImage = false;
        while (iterator.hasNext()) {
            final Map.Entry<String, CardTemplate> entry = iterator
                    .next();
            final CardTemplate tempdata = entry.getValue();
            LogUtil.logInfo("Key = " + entry.getKey() + ", type = "
                    + tempdata.name);
            switch (tempdata.name) {
                case "des":
                    bindDescription(tempdata, cardMetaData);
                    break;
                case "title":
                    bindTitle(tempdata, cardMetaData);
                    break;
                case "icon":
                    bindIcon(tempdata, cardMetaData);
                    break;
                case "img":
                    bindImage(tempdata, cardMetaData);
                    hasImage = true;
                    break;
                case "actiontext":
                    // The button variant of the text binder is used because the ck layouts show
                    // the action as a Button.
                    ResViewBinder.setButtonResData(tempdata, actionButton,
                            cardMetaData.getSubType());
                    final ViewTag actionTag = new ViewTag();
                    actionTag.label = tempdata.templateId;
                    actionButton.setTag(actionTag);
                    if (bubbleType.equals("mb")) {
                        ResViewBinder.logCardRegister(BannerAdView.this.cardMetaData, actionButton);
                    } else {
                        ResViewBinder.bindClickAction(BannerAdView.this,
                                tempdata.templateId,
                                cardMetaData.getAttributes(),
                                actionButton);
                    }
                    break;
                default:
                    LogUtil.logError("Error file type, parse resource is wrong type = "
                            + tempdata.name);
                    break;
            }
        }
    }

    /**
     * Handles the mgfun template, which accepts only icon, title, description and action text. An
     * "img" entry is logged as a wrong type, and hasImage is never changed on this path.
     */
    private void bindMgCardData(final CardData cardMetaData) {
        final Map<String, CardTemplate> resMap = cardMetaData.getExtras();
        final Iterator<Map.Entry<String, CardTemplate>> iterator = resMap
                .entrySet().iterator();
        LogUtil.logInfo(" Ad res size = " + resMap.size());
        while (iterator.hasNext()) {
            final Map.Entry<String, CardTemplate> entry = iterator
                    .next();
            final CardTemplate tempdata = entry.getValue();
            LogUtil.logInfo("Key = " + entry.getKey() + ", type = "
                    + tempdata.name);
            switch (tempdata.name) {
                case "icon":
                    bindIcon(tempdata, cardMetaData);
                    break;
                case "title":
                    bindTitle(tempdata, cardMetaData);
                    break;
                case "des":
                    bindDescription(tempdata, cardMetaData);
                    break;
                case "actiontext":
                    ResViewBinder.setTextResData(tempdata, mobularActionText,
                            cardMetaData.getSubType());
                    final ViewTag actionTag = new ViewTag();
                    actionTag.label = tempdata.templateId;
                    mobularActionText.setTag(actionTag);
                    if (bubbleType.equals("mb")) {
                        ResViewBinder.logCardRegister(BannerAdView.this.cardMetaData,
                                mobularActionText);
                    } else {
                        ResViewBinder.bindClickAction(BannerAdView.this,
                                tempdata.templateId,
                                cardMetaData.getAttributes(),
                                mobularActionText);
                    }
                    break;
                default:
                    LogUtil.logError("Error file type, parse resource is wrong type = "
                            + tempdata.name);
                    break;
            }
        }
    }

    /**
     * Every click target gets a ViewTag from a binder before its click is bound, and that tag is
     * passed on with the current card data and exportID. ViewGeneratorFactory.create is called on
     * each click rather than cached.
     */
    @Override
    public void onClick(final View v) {
        final ViewGenerator cardViewGenerator = (ViewGenerator) ViewGeneratorFactory
                .create(context);
        final ViewTag viewTag = (ViewTag) v.getTag();
        cardViewGenerator.onActionClick(cardMetaData, exportID, viewTag);
    }

    @Override
    public void onLoadStart() {

    }

    /**
     * Every failure is reported with the image URI. Only views tagged with position 1, which
     * bindIcon sets, lead to a message; a failed big image (position 3) is only reported.
     */
    @Override
    public void onLoadFailed(final String imageUri, final View view,
                             final String failReason) {
        LogUtil.logError("BannAd onLoadingFailed failed  Imageuri =" + imageUri);
        final ReportClient rc = ReportClient.getInstance();
        rc.reportStringEvent(924015,
                imageUri);
        // The cast assumes the failed view carries a ViewTag; both image binders attach one before
        // starting the load.
        final ViewTag tag = (ViewTag) view.getTag();
        switch (tag.position) {
            case 1:// use default icon
                final Handler handler = ViewGenerator.getInstance(context).handler;
                // Message.obtain reuses a pooled Message. arg1 carries the card id, so whoever
                // receives code 3003 can tell which card lost its icon.
                final Message msg = Message.obtain();
                msg.what = 3003;
                msg.arg1 = Integer.valueOf(cardMetaData.getCardId());
                handler.sendMessage(msg);
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoadComplete() {

    }

    /**
     * Sets the tag, with position 1, before starting the image load with this view as listener, so
     * a later onLoadFailed can find the position on the icon.
     */
    private void bindIcon(final CardTemplate tempdata, final CardData cardMetaData) {
        final ViewTag tag = new ViewTag();
        tag.label = tempdata.templateId;
        tag.position = 1;
        iconView.setTag(tag);
        ResViewBinder.setImageResData(this, tempdata, iconView,
                cardMetaData.getSubType());
        if (bubbleType.equals("mb")) {
            // The tag object is already attached to iconView, so changing actionType after setTag
            // still changes what the view carries.
            tag.actionType = "NO_ACTION";
        } else {
            ResViewBinder.bindClickAction(this, tempdata.templateId,
                    cardMetaData.getAttributes(), iconView);
        }
    }

    /**
     * 给Banner标题信息, 绑定点击事件并给TextView添加上TAG
     *
     * @param tempdata     存放Banner标题信息
     * @param cardMetaData Banner的源数据
     */
    private void bindTitle(final CardTemplate tempdata,
                           final CardData cardMetaData) {
        final ViewTag tag = new ViewTag();
        tag.label = tempdata.templateId;
        adTitle.setTag(tag);
        ResViewBinder.setTextResData(tempdata, adTitle,
                cardMetaData.getSubType());
        // In "mb" mode the title gets no click binding; its tag is marked NO_ACTION instead.
        if (bubbleType.equals("mb")) {
            tag.actionType = "NO_ACTION";
        } else {
            ResViewBinder.bindClickAction(this, tempdata.templateId,
                    cardMetaData.getAttributes(), adTitle);
        }
    }

    /**
     * The text is bound first and then read back. In "mb" mode an empty description is hidden, and
     * nothing in this class makes it visible again. In other modes the view stays visible even
     * when empty and gets a click binding.
     */
    private void bindDescription(final CardTemplate tempdata, final CardData cardMetaData) {
        final ViewTag tag = new ViewTag();
        tag.label = tempdata.templateId;
        adDescription.setTag(tag);
        ResViewBinder.setTextResData(tempdata, adDescription,
                cardMetaData.getSubType());
        LogUtil.logInfo("BannderAdView des =" + adDescription.getText());
        if (bubbleType.equals("mb")) {
            if (adDescription.getText().equals("")) {
                LogUtil.logInfo("Mobular des is empty");
                adDescription.setVisibility(View.GONE);
            }
        } else {
            ResViewBinder.bindClickAction(this, tempdata.templateId,
                    cardMetaData.getAttributes(),
                    adDescription);
        }
    }

    /**
     * BigImage即广告图片
     *
     * @param tempdata     存放图片的信息
     * @param cardMetaData 图片的源数据
     */
    private void bindImage(final CardTemplate tempdata,
                           final CardData cardMetaData) {
        // Position 3 marks the big image; onLoadFailed has no case for it, so its failures are
        // only reported.
        final ViewTag tag = new ViewTag();
        tag.label = tempdata.templateId;
        tag.position = 3;
        bigAdView.setTag(tag);
        ResViewBinder.setImageResData(this, tempdata, bigAdView,
                cardMetaData.getSubType());
        if (!bubbleType.equals("mb")) {
            ResViewBinder.bindClickAction(this, tempdata.templateId,
                    cardMetaData.getAttributes(), bigAdView);
        }
    }

    /**
     * Answers code 3003, the same code onLoadFailed posts for icons, by giving iconView a default
     * icon through IconHelper with the current card data. Any other code is ignored.
     */
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 3003:
                IconHelper.setDefaultIcon(iconView, cardMetaData);
                break;
            default:
                break;
        }
    }

}
