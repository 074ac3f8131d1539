package com.yahoo.mobile.client.android.fuji.paths;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.SparseArray;

import java.util.List;

public abstract class PathFactory {

  /**
   * Scaled paths keyed by size. There is one cache per factory instance, so a singleton shares it
   * among all callers.
   */
  private final SparseArray<Path> pathCache = new SparseArray<>();

  protected abstract List<PathCommand> getPathCommands();

  /**
   * @return The base frame of reference for this {@link Path}.
   */
  protected abstract RectF getPathReferenceRect();

  private Path buildPath() {
    final Path path = new Path();

    List<PathCommand> cmds = getPathCommands();
    for (int i = 0, z = cmds.size(); i < z; i++) {
      cmds.get(i).execute(path);
    }

    return path;
  }

  /**
   * Construct/get a {@link Path} that is scaled to the given size. This method
   * will return a cached {@link Path} object for a given size. If a new size
   * is to be used, a new path will be created.
   * 
   * @param size Wanted size of path.
   * @return {@link Path}
   */
  public Path getPath(int size) {
    // The cached Path itself is returned, not a copy. Changing it changes what later callers get
    // for this size.
    Path path = pathCache.get(size);
    if (path == null) {
      path = buildPath();

      Matrix m = new Matrix();
      // Figure out the scaling factor
      RectF refRect = getPathReferenceRect();
      // Taking the smaller ratio keeps the aspect ratio and fits the path inside size by size. For
      // example, a 100 by 100 reference and size 48 give a scale of 0.48. A size of 0 caches a
      // collapsed path.
      float scale = Math.min(size / refRect.width(), size / refRect.height());

      m.setScale(scale, scale);
      path.transform(m);
      m.reset();

      pathCache.put(size, path);
    }

    return path;
  }
}
