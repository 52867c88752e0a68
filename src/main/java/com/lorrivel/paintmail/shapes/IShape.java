package com.lorrivel.paintmail.shapes;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Every shape draws itself and returns the rectangle it covered.
 */
public interface IShape {

    /**
     * draws the instance.
     * @param  g  object of java.awt.Graphics
     */
    public Rectangle draw(Graphics g) throws ShapeException;

}
