/*
 * Applies a fallback icon and circular background to an ImageView when a card's icon fails to
 * load, choosing the style from the card's template id. "du" template ids get the du icon and
 * background, while "ck" ids and "mgfun" get the ck pair. Any other id leaves the view unchanged.
 * Each style helper resolves both drawables in the form that suits the running API level and then
 * applies them together.
 */
package com.baidu.brain.viewgenerator.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.baidu.brain.card.model.CardData;
import com.baidu.brain.viewgenerator.DrawableIds;

public final class IconHelper
{
    /**
     * A null ImageView only logs an error and returns before the template id is read.
     */
    public static void setDefaultIcon( ImageView mIcon, CardData cardMetaData )
    {
        LogUtil.logInfo( "Icon load failed , setDefaultIcon " );
        if ( null == mIcon )
        {
            LogUtil.logError( "mIcon is null" );
            return;
        }

        switch ( cardMetaData.getTemplateId() )
        {
            case "du_smad":
            case "dubigad":
            case "dugenad":
            case "dufunin":
            case "du_funout":
            {
                setDuDefaultIconStyle( mIcon );
                break;
            }
            case "ck_smad":
            case "ckbigad":
            case "ckfunin":
            case "ckfunthree":
            {
                setCkDefaultIcon( mIcon );
                break;
            }
            // "mgfun" uses the same ck default icon as the ck templates.
            case "mgfun":
            {
                setCkDefaultIcon( mIcon );
                break;
            }
            default:
                break;
        }
    }

    private static void setCkDefaultIcon(final ImageView mIcon)
    {
        LogUtil.logInfo( "setCkDefaultIconStyle" );

        Drawable icon;
        Drawable bk;
        // From Lollipop on, the two-argument getDrawable is called with a null theme. Older
        // versions use the single-argument form, which later API levels deprecate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = mIcon.getResources().getDrawable(DrawableIds.ckCommonIcoNologo36, null);
            bk = mIcon.getResources().getDrawable(DrawableIds.ckCircleIconBkShape, null);
        } else {
            icon = mIcon.getResources().getDrawable( DrawableIds.ckCommonIcoNologo36);
            bk = mIcon.getResources().getDrawable(DrawableIds.ckCircleIconBkShape);
        }

        // Icon and background are set only as a pair, so this method never applies one without the
        // other.
        if ( null != icon && null != bk )
        {
            mIcon.setImageDrawable( icon );
            mIcon.setBackgroundDrawable( bk );
        }
    }


    /**
     * Same steps as setCkDefaultIcon, using the du icon and the du background shape.
     */
    private static void setDuDefaultIconStyle( final ImageView mIcon )
    {
        LogUtil.logInfo( "setDuDefaultIconStyle" );

        Drawable icon;
        Drawable bk;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = mIcon.getResources().getDrawable(DrawableIds.duIconDefaultApp40, null);
            bk = mIcon.getResources().getDrawable(DrawableIds.duCircleIconBkShape, null);
        } else {
            icon = mIcon.getResources().getDrawable(DrawableIds.duIconDefaultApp40);
            bk = mIcon.getResources().getDrawable(DrawableIds.duCircleIconBkShape);
        }

        if ( null != icon && null != bk )
        {
            mIcon.setImageDrawable( icon );
            mIcon.setBackgroundDrawable( bk );
        }
    }

}
