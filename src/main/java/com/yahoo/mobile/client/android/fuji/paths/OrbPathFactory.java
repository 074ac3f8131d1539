/*
 * Supplies one shared closed orb outline as path commands inside a 100 by 100 reference square,
 * for the base path factory to replay and scale. The private constructor fills the command list
 * once. The holder class creates the single instance when getInstance first reads it, so the
 * outline is built only once. Callers get a read-only view of the list.
 */
package com.yahoo.mobile.client.android.fuji.paths;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OrbPathFactory extends PathFactory {

  private final ArrayList<PathCommand> commands = new ArrayList<>();

  /**
   * Starts with one move and chains eighteen cubic curves around the square, ending back at the
   * start point (3.795, 72.353) so the outline meets itself.
   */
  private void buildPath() {
    commands.addAll(Arrays.asList(
        //@formatter:off
        PathCommand.Factory.createMoveCommand(3.795f, 72.353f),
        PathCommand.Factory.createCubicCommand(6.326f, 78.629f, 9.852f, 83.830f, 14.373f, 87.928f),
        PathCommand.Factory.createCubicCommand(18.893f, 92.029f, 24.206f, 95.064f, 30.285f, 97.040f),
        PathCommand.Factory.createCubicCommand(36.382f, 99.008f, 42.975f, 100.0f, 50.089f, 100.0f),
        PathCommand.Factory.createCubicCommand(57.081f, 100.0f, 63.625f, 99.008f, 69.706f, 97.040f),
        PathCommand.Factory.createCubicCommand(72.150f, 96.250f, 74.457f, 95.282f, 76.645f, 94.148f),
        PathCommand.Factory.createCubicCommand(79.918f, 92.454f, 82.917f, 90.387f, 85.624f, 87.928f),
        PathCommand.Factory.createCubicCommand(90.149f, 83.830f, 93.674f, 78.629f, 96.205f, 72.353f),
        PathCommand.Factory.createCubicCommand(98.734f, 66.067f, 100.0f, 58.619f, 100.0f, 50.0f),
        PathCommand.Factory.createCubicCommand(100.0f, 41.379f, 98.734f, 33.934f, 96.205f, 27.648f),
        PathCommand.Factory.createCubicCommand(93.674f, 21.364f, 90.149f, 16.173f, 85.624f, 12.075f),
        PathCommand.Factory.createCubicCommand(81.104f, 7.966f, 75.802f, 4.934f, 69.706f, 2.961f),
        PathCommand.Factory.createCubicCommand(63.625f, 0.986f, 57.081f, 0.0f, 50.089f, 0.0f),
        PathCommand.Factory.createCubicCommand(42.975f, 0.0f, 36.382f, 0.986f, 30.285f, 2.961f),
        PathCommand.Factory.createCubicCommand(28.309f, 3.599f, 26.415f, 4.368f, 24.602f, 5.241f),
        PathCommand.Factory.createCubicCommand(20.837f, 7.039f, 17.424f, 9.306f, 14.373f, 12.075f),
        PathCommand.Factory.createCubicCommand(9.852f, 16.173f, 6.326f, 21.364f, 3.795f, 27.648f),
        PathCommand.Factory.createCubicCommand(1.266f, 33.934f, 0.0f, 41.379f, 0.0f, 50.0f),
        PathCommand.Factory.createCubicCommand(0.0f, 58.619f, 1.266f, 66.067f, 3.795f, 72.353f)));
        //@formatter:on
  }

  public static OrbPathFactory getInstance() {
    return SingletonHolder.instance;
  }

  @Override
  protected List<PathCommand> getPathCommands() {
    // The wrapper stops callers from altering the shared list, which the base factory replays for
    // every size not yet cached.
    return Collections.unmodifiableList(commands);
  }

  @Override
  protected RectF getPathReferenceRect() {
    // Matches the command coordinates; the base factory divides the requested size by this width
    // and height, so size 50 gives scale 0.5.
    return new RectF(0, 0, 100, 100);
  }

  private OrbPathFactory() {
    buildPath();
  }

  /**
   * The holder is initialized only when getInstance first touches it, and class initialization
   * runs once, so no locking is needed.
   */
  static class SingletonHolder {
    static OrbPathFactory instance = new OrbPathFactory();
  }
}
