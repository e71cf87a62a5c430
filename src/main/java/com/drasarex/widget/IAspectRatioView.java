package com.drasarex.widget;

/**
 * Ratio is width / height; 0 means no ratio is set, so implementations must treat 0 as
 * unconstrained.
 */
public interface IAspectRatioView {
	/**
	 * 得到当前的纵横比return - 0: 没有设置纵横比
	 */
	public abstract double getAspectRatio();
	/**
	 * 设置视图的纵横比
	 * 
	 * @param aspectRatio 视图的纵横比(width / height)
	 */
	public abstract void setAspectRatio(final double aspectRatio);
	/**
	 * 设置视图的纵横比
	 * 
	 * @param widthRatio 纵横比分子
	 * @param heightRatio 纵横比分母
	 */
	public abstract void setAspectRatio(final int widthRatio, final int heightRatio);

}
