/*
 * Keeps a fixed subset of face mesh vertices, chosen and ordered by SimpleConstant.vertexIndices,
 * together with 16 float parameters and the enabled, scale and offset settings, and converts the
 * whole object to and from JSON. The constructor sizes points to vertexIndices.length and floats
 * to 16, and the load methods overwrite those slots in place, so they depend on that sizing. Each
 * point loader maps slot i to mesh vertex vertexIndices[i] and differs only in how the source data
 * is laid out.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

/** 按 SimpleConstant.vertexIndices 从人脸网格中取出的一组顶点
 */
public class SimpleFacemeshVertexInfo {

    private  static final String TAG = "SimpleFacemeshVertexInfo";

    public ArrayList<VertexPoint> points=new ArrayList<>();
    public ArrayList<Float>   floats=new ArrayList<>();
    public boolean     enabled;         // 是否使能
    public float       scale;          // 百分比
    public float       offset;

    public static class VertexPoint {

        public float x = 0f;
        public float y = 0f;
        public float z = 0f;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getZ() {
            return z;
        }

        public void setZ(float z) {
            this.z = z;
        }
    }

    public ArrayList<VertexPoint> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<VertexPoint> points) {
        this.points = points;
    }

    public ArrayList<Float> getFloats() {
        return floats;
    }

    public void setFloats(ArrayList<Float> floats) {
        this.floats = floats;
    }

    /**
     * Both lists are filled up front because the loaders call set and copy into existing entries
     * rather than adding; the defaults are disabled, scale 1 and offset -1.
     */
    public SimpleFacemeshVertexInfo() {
        enabled = false;
        scale = 1.0f;
        offset = -1.0f;

        int pointsSize = SimpleConstant.vertexIndices.length;
        for (int i = 0; i < pointsSize;i++) {
            VertexPoint point = new VertexPoint();
            points.add(point);
        }

        int floatSize = 16;
        for (int i = 0; i < floatSize; i++) {
            Float aFloat = new Float(0.0f);
            floats.add(aFloat);
        }
    }



    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Copies values instead of replacing the object, so a VertexPoint already taken from points
     * keeps showing the latest coordinates.
     */
    private void copyPoint(VertexPoint src, VertexPoint dst) {
        dst.x = src.x;
        dst.y = src.y;
        dst.z = src.z;
    }

    // 设置系统的浮点数据
    public void loadFloats(float [] data) {
        // Writes data[i] into slot i; data longer than 16 values makes ArrayList.set throw
        // IndexOutOfBoundsException, and shorter data leaves the remaining slots unchanged.
        for (int i = 0; i < data.length; i++) {
            floats.set(i, data[i]);
        }
    }

    // 将mesh中复制到坐标系中去
    public void loadPoints(float [] data) {
        int arrSize = SimpleConstant.vertexIndices.length;
        // One scratch point is reused for every index, since its values are copied out on each
        // pass.
        VertexPoint point = new VertexPoint();
        for (int i = 0; i < arrSize; i++) {
            int index = (int) SimpleConstant.vertexIndices[i];
            // The mesh array holds three floats per vertex, so vertex index 10 reads data[30],
            // data[31] and data[32].
            point.x = data[index*3 + 0];
            point.y = data[index*3 + 1];
            point.z = data[index*3 + 2];
            copyPoint(point, points.get(i));
        }
    }

    // 从列表设置浮点数据
    public void loadFloatList(List<Float> floatParams) {
        for (int i = 0; i < floatParams.size(); i++) {
            floats.set(i, floatParams.get(i));
        }
    }

    // 从列表中按索引取出顶点，每个顶点占5个浮点数
    public void loadPointList(List<Float> pointList) {
        int arrSize = SimpleConstant.vertexIndices.length;
        VertexPoint point = new VertexPoint();
        for (int i = 0; i < arrSize; i++) {
            int index = SimpleConstant.vertexIndices[i];
            // Each vertex takes five floats here and only the first three are read, so vertex
            // index 10 reads entries 50, 51 and 52.
            point.x = pointList.get(index*5 + 0);
            point.y = pointList.get(index*5 + 1);
            point.z = pointList.get(index*5 + 2);
            copyPoint(point, points.get(i));
        }
    }

    // 从完整点集中按索引取出顶点
    public void reorderPoints(ArrayList<VertexPoint> srcpoints) {
        int arrSize = SimpleConstant.vertexIndices.length;
        for (int i = 0; i < arrSize; i++) {
            int index = SimpleConstant.vertexIndices[i];
            // srcpoints is indexed by mesh vertex number, so it needs more entries than the
            // largest value in vertexIndices.
            copyPoint(srcpoints.get(index), points.get(i));
        }
    }

    public static String toJson(SimpleFacemeshVertexInfo info) {
        if (info==null) {
            return null;
        }
        String json = null;
        try {
            json = MTJSONUtils.toJson(info);
        }catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG,"serialInfo failed");
        }
        return json;
    }

    public static SimpleFacemeshVertexInfo fromJson(String info) {
        if (!MTUtils.isValidString(info))
            return null;
        SimpleFacemeshVertexInfo gi = null;
        try {
            gi = MTJSONUtils.fromJson(info, SimpleFacemeshVertexInfo.class);
        }catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG,"deserialInfo failed");
        }
        return gi;
    }

}
