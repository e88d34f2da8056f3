/*
 * Morphs two closed Bezier outlines for the moon button between pairs of point sets and pushes
 * each rebuilt path, plus a progress value, to the attached view. Each path setter rebuilds its
 * own reusable Path in place through updatePath, then hands that same instance to the view, which
 * keeps the reference. The shape fields, context and view must all be set before any setter runs,
 * because updatePath and interpolateCoord use them without checks.
 */
package com.baidu.dusecurity.module.trojan.uiutils.moonbtnview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Path;

import com.baidu.dusecurity.module.trojan.TrojanStatusListener;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.xsecurity.common.ui.DensityUtil;

public final class MoonButtonPresenter extends BasePresenter {
    /*
    *4个MoonPointSet
     */
    public MoonPointSet firstShapeA = null;
    public MoonPointSet firstShapeB = null;
    public MoonPointSet secondShapeA = null;
    public MoonPointSet secondShapeB = null;
    private float firstProgress;
    private float secondProgress;
    private float thirdProgress;
    private MoonButtonContract view;
    private Path firstPath = new Path();
    private Path secondPath = new Path();
    /**
     * Point sets loaded from resources; these are public holders that nothing in this class reads.
     */
    public MoonPointSetCache firstPoints = new MoonPointSetCache();
    public MoonPointSetCache secondPoints = new MoonPointSetCache();
    private TrojanStatusListener animationListener;

    public Animator animator;
    public OnAnimationFinished finishListener;
    public Context context;




    @Override
    public final void onAttached(HasContext view) {
        this.view = (MoonButtonContract) view;
    }

    @Override
    public final void onDetached() {

    }

    public MoonButtonPresenter(TrojanStatusListener listener, OnAnimationFinished finish){
        animationListener = listener;
        finishListener = finish;
    }

    public final float getMFirstProgress(){
        return firstProgress;
    }

    public final void setMFirstProgress(float progress){
        // Progress 0 gives shape A's geometry and 1 gives shape B's, each with the fixed
        // horizontal shifts from interpolateCoord.
        updatePath(progress, firstShapeA, firstShapeB, firstPath);
        view.setFirstPath(firstPath);
    }

    public final float getMSecondProgress(){
        return secondProgress;
    }

    public final void setMSecondProgress(float progress){
        updatePath(progress, secondShapeA, secondShapeB, secondPath);
        view.setSecondPath(secondPath);
    }

    public final float getMThirdProgress(){
        return thirdProgress;
    }

    public final void setMThirdProgress(float progress){
        // Passed straight to the view, which uses it to place the glow; nothing here stores it.
        view.setProgress(progress);
    }

    private void updatePath(float progress, MoonPointSet shapeA, MoonPointSet shapeB, Path outPath) {
        outPath.reset();
        int bx = interpolateCoord(progress, shapeA.startPoint.x, shapeB.startPoint.x, true, true);
        int by = interpolateCoord(progress, shapeA.startPoint.y, shapeB.startPoint.y, true, false);
        outPath.moveTo(bx, by);

        int cx = interpolateCoord(progress, shapeA.ctrlPointC.x, shapeB.ctrlPointC.x, true, true);
        int cy = interpolateCoord(progress, shapeA.ctrlPointC.y, shapeB.ctrlPointC.y, true, false);
        int ex = interpolateCoord(progress, shapeA.ctrlPointE.x, shapeB.ctrlPointE.x, false, true);
        int ey = interpolateCoord(progress, shapeA.ctrlPointE.y, shapeB.ctrlPointE.y, false, false);
        int dx = interpolateCoord(progress, shapeA.ctrlPointD.x, shapeB.ctrlPointD.x, false, true);
        int dy = interpolateCoord(progress, shapeA.ctrlPointD.y, shapeB.ctrlPointD.y, false, false);
        outPath.cubicTo(cx, cy, ex, ey, dx, dy);

        int fx = interpolateCoord(progress, shapeA.ctrlPointF.x, shapeB.ctrlPointF.x, false, true);
        int fy = interpolateCoord(progress, shapeA.ctrlPointF.y, shapeB.ctrlPointF.y, false, false);
        outPath.cubicTo(fx, fy, shapeA.ctrlPointH.x, shapeA.ctrlPointH.y, shapeA.endPoint.x, shapeA.endPoint.y);

        outPath.cubicTo(shapeA.ctrlPointI.x, shapeA.ctrlPointI.y, shapeA.ctrlPointK.x, shapeA.ctrlPointK.y, shapeA.ctrlPointJ.x, shapeA.ctrlPointJ.y);

        int lx = shapeA.ctrlPointL.x;
        int ly = shapeA.ctrlPointL.y;
        bx = interpolateCoord(progress, shapeA.ctrlPointB.x, shapeB.ctrlPointB.x, true, true);
        by = interpolateCoord(progress, shapeA.ctrlPointB.y, shapeB.ctrlPointB.y, true, false);
        int sx, sy;
        // Recomputed with the same arguments as the moveTo, so the last curve ends exactly where
        // the outline began.
        sx = interpolateCoord(progress, shapeA.startPoint.x, shapeB.startPoint.x, true, true);
        sy = interpolateCoord(progress, shapeA.startPoint.y, shapeB.startPoint.y, true, false);
        outPath.cubicTo(lx, ly, bx, by, sx, sy);
    }

    /**
     * Linear blend point1 + (int)((point2 - point1) * progress), truncated toward zero, plus an
     * x-only shift of -10 dp for isStart points and 30 dp otherwise; y gets the pixel value of 0
     * dp. Example at progress 0.5 with x values 100 and 200: 100 + 50 = 150, then the shift is
     * added.
     */
    private int interpolateCoord(float progress, int point1, int point2, boolean isStart, boolean isOutside) {
        int dy = isStart ? (int)DensityUtil.dpToPx(context, -10) : (int)DensityUtil.dpToPx(context, 30);
        return (!isOutside ? (int)DensityUtil.dpToPx(context, 0) : dy) + ((int)((point2 - point1)*progress) + point1);
    }

    public interface OnAnimationFinished{
        void onFinished();
    }

}
