/*
 * Plain Serializable record with no logic; each before-prefixed field holds the earlier value of
 * the unprefixed field beside it, with type and beforeType paired the same way.
 */
package net.lorralia.colorfil.model.painting;

import java.io.Serializable;

// 한 영역에 대한 칠하기 기록: 이전/이후 색상과 패턴, 터치 위치
public class PaintAreaHistory implements Serializable {
    public int color;
    public int[] gradientColors;

    public int beforeColor;
    public int[] beforeGradientColors;

    public String patternResourceId;
    public String patternGalleryId;

    public String beforePatternResourceId;
    public String beforePatternGalleryId;

    public int type;
    public int beforeType;

    public int areaId;
    public int touchX;
    public int touchY;

}
