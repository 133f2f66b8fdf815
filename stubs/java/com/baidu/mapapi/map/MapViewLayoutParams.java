// Stand-in for the map and location SDK (not served here): layout of a view added to MapView; in absolute mode point is the view's bottom centre in pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {
    public enum ELayoutMode {
        absoluteMode
    }

    final ELayoutMode layoutMode;
    final Point point;

    MapViewLayoutParams(int width, int height, ELayoutMode layoutMode, Point point) {
        super(width, height);
        this.layoutMode = layoutMode;
        this.point = point;
    }

    public static class Builder {
        private ELayoutMode layoutMode = ELayoutMode.absoluteMode;
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private Point point = new Point();

        public Builder layoutMode(ELayoutMode layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder point(Point point) {
            this.point = point;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(width, height, layoutMode, point);
        }
    }
}
