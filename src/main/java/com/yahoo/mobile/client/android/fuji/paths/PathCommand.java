/*
 * Models drawing steps as command objects that each make one Path call, so a shape can be stored
 * as data and built on demand. Move and cubic commands keep their coordinates in final fields.
 * They are created only through the factory's package-visible static methods.
 */
package com.yahoo.mobile.client.android.fuji.paths;

import android.graphics.Path;

interface PathCommand {

  /**
   * Appends this step to the given path, relative to whatever earlier steps left as the current
   * point.
   */
  public void execute(Path p);

  public class MoveComand implements PathCommand {

    private final float startX;
    private final float startY;

    @Override
    public void execute(Path p) {
      p.moveTo(startX, startY);
    }

    private MoveComand(float startX, float startY) {
      this.startX = startX;
      this.startY = startY;
    }
  }

  public class CubicCommand implements PathCommand {

    private final float controlX1;
    private final float controlY1;
    private final float controlX2;
    private final float controlY2;
    private final float endX;
    private final float endY;

    @Override
    public void execute(Path p) {
      // Draws from the path's current point, so without an earlier move the curve starts at (0,
      // 0).
      p.cubicTo(controlX1, controlY1, controlX2, controlY2, endX, endY);
    }

    private CubicCommand(float controlX1, float controlY1, float controlX2, float controlY2,
        float endX, float endY) {
      this.controlX1 = controlX1;
      this.controlY1 = controlY1;
      this.controlX2 = controlX2;
      this.controlY2 = controlY2;
      this.endX = endX;
      this.endY = endY;
    }
  }

  public class Factory {
    static MoveComand createMoveCommand(float startX, float startY) {
      return new MoveComand(startX, startY);
    }

    static CubicCommand createCubicCommand(float controlX1, float controlY1, float controlX2,
        float controlY2, float endX, float endY) {
      return new CubicCommand(controlX1, controlY1, controlX2, controlY2, endX, endY);
    }
  }
}
