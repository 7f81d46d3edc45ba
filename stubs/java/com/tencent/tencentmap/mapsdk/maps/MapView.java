/*
 * Stand-in for the Tencent map SDK's MapView (com.tencent.map:tencent-map-vector-sdk), whose map engine is a native
 * library that can't run here. A plain view: it draws its camera's centre and the markers added to its map as a
 * simple sketch (no tiles), and takes the lifecycle calls that the real view needs.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE4));
        paint.setTextSize(28);
    }

    public TencentMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.center == null) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // one degree of latitude is ~111 km; at zoom z a pixel covers ~156 km * cos(lat) / 2^z / 1000
        double metresPerPixel = 156543.03 * Math.cos(Math.toRadians(map.center.latitude)) / Math.pow(2, map.zoom);
        for (MarkerOptions m : map.markers) {
            LatLng p = m.getPosition();
            float x = cx + (float) ((p.longitude - map.center.longitude) * 111320 * Math.cos(Math.toRadians(p.latitude)) / metresPerPixel);
            float y = cy - (float) ((p.latitude - map.center.latitude) * 110540 / metresPerPixel);
            paint.setColor(Color.rgb(0xF0, 0x2D, 0x2D));
            canvas.drawCircle(x, y - 16, 16, paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f", map.center.latitude, map.center.longitude), 16, getHeight() - 16, paint);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
        map.markers.clear();
    }
}
