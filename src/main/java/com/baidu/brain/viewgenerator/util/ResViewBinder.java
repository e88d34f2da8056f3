/*
 * Binds localized card-template values to Android views and wires up click handling. Each
 * set*ResData method first picks a language: the configured one, or "all" when platform is "mb".
 * It reads the "p" value as content, and for text views the "col" value as the text colour. When
 * the first lookup is null or empty it falls back to the default language's "p" value, except on
 * "mb", where no fallback happens. Images are loaded through ImageLoader, numeric text is clamped
 * by ValueClamp, and bindClickAction routes clicks to the BaseCardView, storing the action type in
 * the view's ViewTag.
 */
package com.baidu.brain.viewgenerator.util;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.card.model.CardGroup;
import com.baidu.brain.card.model.CardTemplate;
import com.baidu.brain.image.view.ImageLoader;
import com.baidu.brain.support.AppInfoHolder;
import com.baidu.brain.support.TokenHolder;
import com.baidu.brain.viewgenerator.banner.BaseCardView;

import java.util.Map;

/**
 * Help to set resources to views
 */
public final class ResViewBinder
{

    /**
     * Returns false only when the view or template is null. It returns true even when no url is
     * found, so the result says nothing about whether an image was loaded.
     */
    public static boolean setImageResData( BaseCardView cardView , CardTemplate resData, ImageView mImageView, String platform )
    {
        boolean ret = true;
        if ( mImageView == null || resData == null )
        {
            ret = false;
            LogUtil.logError( "parseDateToImageView error " );
        }
        else
        {
            String language = TokenHolder.LanguageConfig.getLanguage();
            // On "mb" the lookup uses the "all" key and the default-language branches below are
            // skipped, so a missing or empty value leaves the view as it was.
            if ( platform.equals( "mb" ) )
            {
                language = "all";
            }
            // Example: with language "en" and an empty "p" value, the code takes the else branch
            // below and loads the default language's url instead.
            String url = resData.getValue( language, "p" );
            if ( url != null )
            {
                LogUtil.logInfo( "ResData type=" + resData.name + " , url = " + url + ",language =" + language );
                if ( !url.equals( "" ) )
                {
                    ImageLoader.getInstance(  mImageView.getContext() ).load( url, mImageView ,cardView);
                }
                else
                {
                    if ( !platform.equals( "mb" ) )
                    {
                        String defaultLanguage = AppInfoHolder.DefaultLanguage.getLanguage();
                        String defaultUrl = resData.getValue( defaultLanguage, "p" );
                        LogUtil.logInfo( "Switch to default language = " + defaultLanguage + ",url =" + defaultUrl );
                        ImageLoader.getInstance( mImageView.getContext() ).load( defaultUrl, mImageView ,cardView);
                    }
                }
            }
            else
            {
                // In this null-value path the default url is loaded only when it is non-null.
                if ( !platform.equals( "mb" ) )
                {
                    String defaultLanguage = AppInfoHolder.DefaultLanguage.getLanguage();
                    String defaultUrl = resData.getValue( defaultLanguage, "p" );
                    LogUtil.logInfo( "Switch to default language = " + defaultLanguage + ",url = " + defaultUrl );
                    if(defaultUrl != null)
                    ImageLoader.getInstance( mImageView.getContext() ).load( defaultUrl, mImageView ,cardView);
                }
            }
        }
        return ret;
    }


    /**
     * Uses the same language choice and fallback as setImageResData, and also applies the "col"
     * colour. Returns false only for a null view or template.
     */
    public static boolean setTextResData( CardTemplate resData, TextView mTextView, String platform )
    {
        boolean ret = true;
        if ( mTextView == null || resData == null )
        {
            ret = false;
            LogUtil.logError( "parseDateToTextView  error " );
        }
        else
        {
            String language = TokenHolder.LanguageConfig.getLanguage();
            if ( platform.equals( "mb" ) )
            {
                language = "all";
            }
            String color = resData.getValue( language, "col" );
            if ( color != null )
            {
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException otherwise. Nothing here catches it, so a malformed
                // colour ends the method before any content is set.
                int mColor = Color.parseColor( color );
                mTextView.setTextColor( mColor );
            }
            String content = resData.getValue( language, "p" );
            if ( content != null )
            {
                LogUtil.logInfo( "resData type=" + resData.name + ", content = " + content + ",language = " + language );
                if ( !content.equals( "" ) )
                {
                    mTextView.setText( content );
                }
                else
                {
                    if ( !platform.equals( "mb" ) )
                    {
                        String defaultLanguage = AppInfoHolder.DefaultLanguage.getLanguage();
                        String defaultContent = resData.getValue( defaultLanguage, "p" );
                        LogUtil.logInfo( "Switch to default language = " + defaultLanguage + ",content =" + defaultContent );
                        // A null default is passed straight to setText, which TextView shows as
                        // empty text.
                        mTextView.setText( defaultContent );
                    }
                }
            }
            else
            {
                if ( !platform.equals( "mb" ) )
                {
                    String defaultLanguage = AppInfoHolder.DefaultLanguage.getLanguage();
                    LogUtil.logInfo( "Switch to default language = " + defaultLanguage );
                    String defaultContent = resData.getValue( defaultLanguage, "p" );
                    mTextView.setText( defaultContent );
                }

            }
        }
        return ret;
    }


    /**
     * Works like setTextResData on a Button. The null-argument case is logged at info level, and
     * the null-content branch checks the default for null before setting it.
     */
    public static boolean setButtonResData( CardTemplate resData, Button mButton, String platform )
    {
        boolean ret = true;
        if ( mButton == null || resData == null )
        {
            ret = false;
            LogUtil.logInfo( "parse " );
        }
        else
        {
            String language = TokenHolder.LanguageConfig.getLanguage();
            if ( platform.equals( "mb" ) )
            {
                language = "all";
            }

            String color = resData.getValue( language, "col" );
            if ( color != null )
            {
                int mColor = Color.parseColor( color );
                mButton.setTextColor( mColor );
            }
            String content = resData.getValue( language, "p" );
            if ( content != null )
            {
                LogUtil.logInfo( "resData type=" + resData.name + ", content = " + content + ",language =" + language );
                if ( !content.equals( "" ) )
                {
                    mButton.setText( content );
                }
                else
                {
                    if ( !platform.equals( "mb" ) )
                    {
                        String defaultLanguage = AppInfoHolder.DefaultLanguage.getLanguage();
                        String defaultContent = resData.getValue( defaultLanguage, "p" );
                        LogUtil.logInfo( "Switch to default language = " + defaultLanguage + ",content =" + defaultContent );
                        mButton.setText( defaultContent );
                    }
                }
            }
            else
            {
                if ( !platform.equals( "mb" ) )
                {
                    String defaultLanguage = AppInfoHolder.DefaultLanguage.getLanguage();
                    LogUtil.logInfo( "Switch to default language = " + defaultLanguage );
                    String defaultContent = resData.getValue( defaultLanguage, "p" );
                    if(defaultContent != null) {
                        mButton.setText( defaultContent );
                    }
                }
                // This is logged for any null value in the current language, including on "mb" and
                // when a default was just applied.
                LogUtil.logError( "content is  null" );
            }
        }
        return ret;
    }

    /**
     * Like setTextResData, but the content is parsed as a float, clamped to 0..5 and shown through
     * String.valueOf. Example: "4.5" shows "4.5", "7" shows "5.0" and "-2" shows "0.0".
     */
    public static boolean setNumericTextResData( CardTemplate resData, TextView mTextView, String platform )
    {
        boolean ret = true;
        if ( mTextView == null || resData == null )
        {
            ret = false;
            LogUtil.logError( "parseDateToTextView  error " );
        }
        else
        {
            String language = TokenHolder.LanguageConfig.getLanguage();
            if ( platform.equals( "mb" ) )
            {
                language = "all";
            }

            String color = resData.getValue( language, "col" );
            if ( color != null )
            {
                int mColor = Color.parseColor( color );
                mTextView.setTextColor( mColor );
            }
            String content = resData.getValue( language, "p" );
            if ( content != null )
            {
                LogUtil.logInfo( "resData type=" + resData.name + ", content = " + content + ",language = " + language );
                if ( !content.equals( "" ) )
                {
                    try
                    {
                        // A non-numeric value such as "abc" throws NumberFormatException, which is
                        // logged, and the view keeps its previous text. No default-language retry
                        // happens in that case, because that branch is only for an empty string.
                        mTextView.setText( String.valueOf( ValueClamp.clamp( Float.parseFloat( content ) ) ) );
                    }
                    catch ( NumberFormatException e )
                    {
                        LogUtil.logError( e.toString() );
                    }
                }
                else
                {
                    if ( !platform.equals( "mb" ) )
                    {
                        String defaultLanguage = AppInfoHolder.DefaultLanguage.getLanguage();
                        LogUtil.logInfo( "Switch to default language = " + defaultLanguage );
                        String defaultContent = resData.getValue( defaultLanguage, "p" );
                        if ( defaultContent != null )
                        try
                        {
                            // A null default content is skipped, leaving the view's previous
                            // text in place.
                            mTextView.setText( String.valueOf( ValueClamp.clamp( Float.parseFloat( defaultContent ) ) ) );
                        }
                        catch ( NumberFormatException e )
                        {
                            LogUtil.logError( e.toString() );
                        }
                    }
                }
            }
            else
            {
                if ( !platform.equals( "mb" ) )
                {
                    String defaultLanguage = AppInfoHolder.DefaultLanguage.getLanguage();
                    LogUtil.logInfo( "Switch to default language = " + defaultLanguage );
                    String defaultContent = resData.getValue( defaultLanguage, "p" );
                    if(defaultContent != null) {
                        try {
                            mTextView.setText( String.valueOf( ValueClamp.clamp( Float.parseFloat( defaultContent ) ) ) );
                        }catch (NumberFormatException e)
                        {
                            LogUtil.logError( e.toString() );
                        }
                    }

                }

            }
        }
        return ret;
    }

    /**
     * Looks up id in actionMap. Unless the mapped CardGroup's groupId is "NO_ACTION", it makes the
     * view clickable with baseCardView as its click listener. A missing id or "NO_ACTION" clears
     * any listener instead. A null actionMap leaves the view untouched.
     */
    public static void bindClickAction( BaseCardView baseCardView, String id, Map actionMap, View view )
    {
        if ( null != actionMap )
        {
            if ( actionMap.containsKey( id ) )
            {
                CardGroup mclickaction = (CardGroup) actionMap.get( id );
                if ( !mclickaction.groupId.equals( "NO_ACTION" ) )
                {
                    // The view's tag is cast to ViewTag. When the tag is null the listener is
                    // still set, but no action type is recorded.
                    ViewTag viewTag = (ViewTag) view.getTag();
                    if ( viewTag != null )
                    {
                        viewTag.actionType = mclickaction.groupId;
                    }
                    view.setClickable( true );
                    // BaseCardView is the click listener, so each click on this view reaches it
                    // with the view as argument.
                    view.setOnClickListener(baseCardView );
                    LogUtil.logInfo( "register listern " + view + ", actionType =" + mclickaction.groupId );
                }
                else
                {
                    // View.hasOnClickListeners exists only from API 15 (ICE_CREAM_SANDWICH_MR1).
                    // Below that level the listener is cleared unconditionally, and the
                    // short-circuit keeps the newer method from being called there.
                    if ( android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || view.hasOnClickListeners() ) {
                        view.setOnClickListener( null );
                    }
                }
            }
            else
            {
                // Same clearing as the "NO_ACTION" case, for ids that have no entry in the map.
                if ( android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || view.hasOnClickListeners() ) {
                    view.setOnClickListener( null );
                }

            }
        }
    }



    /**
     * Only logs: an error for null card data, otherwise the view. It changes no state.
     */
    public static void logCardRegister(CardData cardMetaData, View view)
    {
        if ( cardMetaData == null )
        {
            LogUtil.logError( "CardMetaData is null" );
        }
        else
        {
            LogUtil.logInfo( "register listern " + view );
        }
    }
}//end of class ResViewBinder
