package com.minotix.AdTwigLibrary.utils;

/**
 * Tamaño maximo del banner en pixeles. 0 indica que no hay limite.
 */
public class SizeBanner {
	
	private int maxWidth;
	private int maxHeigth;
	
	public SizeBanner()
	{
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getMaxHeigth() {
		return maxHeigth;
	}

	public void setMaxHeigth(int maxHeigth) {
		this.maxHeigth = maxHeigth;
	}
}
