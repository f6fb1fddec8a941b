package com.jalrolix.maps.tile;

import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;

import java.util.ArrayList;

public class GeoUtils {

    public static class ClosestPoint {
        public double distance = 0.0; // khoang cach gau lon tu 1 dinh toi doan thang, don vi met
        public GeoPoint point = null; // toa do diem gan nhat, neu bang null co nghia la loi khi su dung tinh toan
        public int segmentIndex = -1; // thong tin ve phan doan. neu = -1, cho biet diem ket qua la diem goc. neu = 0, cho biet diem ket qua nam giua tren phan doan. neu = 1, cho biet diem ket qua la dinh tren duong
    }

    /**
     * Tính khoảng cách gần đúng giữa 2 điểm dựa vào công thức Haversine
     * @param pointA
     * @param pointB
     * @return Độ dài của đoạn nối pointA với pointB
     */
    public static double haversineDistance(GeoPoint pointA, GeoPoint pointB) {
        // These are differences in radians; the two cosine terms below use the absolute latitudes.
        double latA = Math.toRadians(pointB.getLatitude() - pointA.getLatitude());
        double lonA = Math.toRadians(pointB.getLongitude() - pointA.getLongitude());

        double a = Math.sin(latA / 2) * Math.sin(latA / 2);
        double b = Math.cos(Math.toRadians(pointA.getLatitude())) * Math.cos(Math.toRadians(pointB.getLatitude())) * Math.sin(lonA / 2) * Math.sin(lonA / 2);
        double x = a + (b);
        // This is the central angle in radians. Multiplied by the 6378137 m radius, one degree of
        // latitude is about 111319 m.
        double y = 2 * Math.atan2(Math.sqrt(x), Math.sqrt(1.0 - x));
        return 6378137.0 * y;
    }

    /**
     *
     * @param points
     * @param closed xac dinh dung chieu dai duong co dong kin, trong nay dong la tu dau cuoi den dau tien
     */
    public static double pathLength(ArrayList<GeoPoint> points, boolean closed) {
        double s = 0.0;
        if (points != null) {
            for (int i = 0; i < points.size() - 1; i++) {
                s += GeoUtils.haversineDistance(points.get(i), points.get(i+1));
            }
            // The closing edge is added only for three or more points, because with two points it
            // would repeat the single segment.
            if (closed && points.size() > 2) {
                s += GeoUtils.haversineDistance(points.get(points.size()-1), points.get(0));
            }
        }
        return s;
    }

    public static double pathLength(ArrayList<GeoPoint> points) {
        return pathLength(points, false);
    }

    /**
     * Đưa ra điểm dựa vào điểm bắt đầu, hướng và khoảng cách tới đích.
     * @param pointA điểm bắt đầu
     * @param deltaS độ dài quãng đường tính bằng m
     * @param bearing hướng di chuyển, 0 là hướng bắc
     */
    public static GeoPoint destinationPoint(GeoPoint pointA, double deltaS, double bearing) {
        // tìm điểm đích trên mặt cầu dựa vào bearing
        double d_R = deltaS / 6378137.0;
        double e = Math.sin(d_R);
        double f = Math.cos(d_R);
        double g = Math.toRadians(bearing);
        double lat = Math.toRadians(pointA.getLatitude());
        double lon = Math.toRadians(pointA.getLongitude());
        double cos_lat = Math.cos(lat);
        double sin_lat = Math.sin(lat);

        double lat_new = Math.asin(sin_lat * f + cos_lat * e * Math.cos(g));
        // The longitude is not normalised, so results near the antimeridian can fall outside
        // -180..180.
        double lon_new = lon + Math.atan2(e * Math.sin(g) * cos_lat, f - sin_lat * Math.sin(lat_new));

        return new GeoPoint(Math.toDegrees(lat_new), Math.toDegrees(lon_new));
    }

    /**
     * Tạo thành một bao chữ nhật dựa vào tâm và bán kính
     * Dùng để tạo thành 1 hình chữ nhật bao ngoài đường tròn hoặc 1 điểm trên đường.
     * @param center tâm
     * @param deltaS bán kính đường tròn
     */
    public static GeoBoundary boundingBox(GeoPoint center, double deltaS) {
        // A non-positive radius gives a degenerate box at the center point.
        if (center == null) {
            return null;
        }
        if (deltaS <= 0.0) {
            return new GeoBoundary(center, center);
        }

        // Going r·√2 along each diagonal places the corners about r north/south and r east/west of
        // the center, so the box encloses the circle.
        double rr = deltaS * Math.sqrt(2.0);
        return new GeoBoundary(
                GeoUtils.destinationPoint(center, rr, 180+45), // left, bottom
                GeoUtils.destinationPoint(center, rr, 45)); // right, top
    }

    /**
     * Tính diện tích đa giác, đơn vị tính là mét vuông
     * @param points
     */
    public static double polygonArea(ArrayList<GeoPoint> points) {
        int count = points != null ? points.size() : 0;
        double s = 0.0;
        if (count > 2) {
            for (int i = 0; i < count; i++) {
                GeoPoint p1= points.get(i);
                GeoPoint p2;
                if ((i+1) < count) {
                    p2 = points.get(i+1);
                } else {
                    p2 = points.get(0);
                }
                // Every term adds the constant 2, which sums to 2·Δlon over a closed ring. That is
                // zero unless the ring crosses the antimeridian.
                s += Math.toRadians(p2.getLongitude() - p1.getLongitude()) * (2 + Math.sin(Math.toRadians(p1.getLatitude())) + Math.sin(Math.toRadians(p2.getLatitude())));
            }
            // Takes the absolute value at the end, so clockwise and counter-clockwise rings give
            // the same area.
            s = s * 6378137.0 * 6378137.0 / 2.0f;
        }
        return Math.abs(s);
    }

    public static boolean isPointInPolygon(GeoPoint pointA, ArrayList<GeoPoint> points) {
        if (pointA == null || points == null) {
            return false;
        }
        boolean result = false;
        int count = points.size();
        if (count < 3) { // neu so dinh nho hon 3 co nghia khong phai la da giac.
            return false;
        }
        // su dung thuat toan ray-cast
        for (int i = 0, j = count - 1; i < count; j = i++) {
            GeoPoint pointI = points.get(i);
            GeoPoint pointJ = points.get(j);

            // The strict/non-strict pair counts a vertex lying exactly at the point's latitude
            // once. It also skips horizontal edges, so the division below never gets a zero
            // denominator.
            if ((   (pointI.getLatitude() < pointA.getLatitude() && pointJ.getLatitude() >= pointA.getLatitude())
                    ||  (pointJ.getLatitude() < pointA.getLatitude() && pointI.getLatitude() >= pointA.getLatitude()))
                    &&  (pointI.getLongitude() + (pointA.getLatitude() - pointI.getLatitude()) / (pointJ.getLatitude() - pointI.getLatitude()) * (pointJ.getLongitude() - pointI.getLongitude()) < pointA.getLongitude())) {
                result = !result;
            }
        }
        return result;
    }

    /**
     * Tinh binh phuong khoang cach giua 2 diem
     * @param pointA
     * @param pointB
     * @return bình phương khoảng cách, tính theo độ
     */
    private static double squaredDistance(GeoPoint pointA, GeoPoint pointB) {
        double x = pointB.getLongitude() - pointA.getLongitude();
        double y = pointB.getLatitude() - pointA.getLatitude();
        double ss = x*x+y*y;
        return ss;
    }

    /**
     * ClosestPoint.distance is a squared distance in degrees here. Callers must convert it to
     * metres if they need them.
     */
    private static ClosestPoint projectToSegment(GeoPoint pointH, GeoPoint pointH1, GeoPoint pointH2) {
        if (pointH == null || pointH1 == null || pointH2 == null) {
            return null;
        }

        ClosestPoint result = new ClosestPoint();
        double x1 = pointH1.getLongitude();
        double y1 = pointH1.getLatitude();
        double x2 = pointH2.getLongitude();
        double y2 = pointH2.getLatitude();
        double dx = x2-x1;
        double dy = y2-y1;
        // A zero-length segment is treated as its single point, which avoids dividing by a zero
        // det.
        if (dx == 0.0 && dy == 0.0) { // H1 and H2 is same point
            result.point = new GeoPoint(y1, x1);
            result.segmentIndex = 0;
            result.distance = squaredDistance(pointH, result.point);
        } else {
            // tinh hinh chieu vuong goc cua H len duong thang H1H2
            double negDx = -dx;
            double CC1 = x1*dy - y1*dx;
            double CC2 = (pointH.getLongitude() * dx) + (pointH.getLatitude() * dy);
            // det equals dx²+dy², and is non-zero on this branch.
            double det = dy*dy - dx*negDx;

            double xcross = (CC1*dy - negDx*CC2)/det;
            double ycross = (dy*CC2 - dx*CC1)/det;
            result.point = new GeoPoint(ycross, xcross);
            result.segmentIndex = 0;
            result.distance = squaredDistance(pointH, result.point);

            // >0 nghia la diem [point1] va [point2] nam trong 1 phia cua hinh chieu
            double multiple = (x1-xcross)*(x2-xcross)+(y1-ycross)*(y2-ycross);
            if (multiple > 0.0) {
                // kiem tra xem chieu co lech so voi diem goc khong
                multiple = (xcross-x1)*(x2-x1)+(ycross-y1)*(y2-y1);
                if (multiple < 0.0) {
                    result.segmentIndex = -1;
                } else {
                    result.segmentIndex = 1;
                }
            }
        }
        return result;
    }

    /**
     * Kiểm tra khoảng cách ngắn nhất tới đoạn thẳng.
     * Bản chất là kiểm tra khoảng cách giữa H với hình chiếu H' của H lên đoạn thẳng.
     *
     * @param pointH
     * @param pointH1
     * @param pointH2
     */
    public static ClosestPoint closestPointOnSegment(GeoPoint pointH, GeoPoint pointH1, GeoPoint pointH2) {
        ClosestPoint result = GeoUtils.projectToSegment(pointH, pointH1, pointH2);
        if (result.segmentIndex == -1) {
            result.point = pointH1;
        } else if (result.segmentIndex == 1) {
            result.point = pointH2;
        }
        if (result.point != null) {
            result.distance = GeoUtils.haversineDistance(pointH, result.point);
        } else {
            result.distance = 0.0;
        }
        return result;
    }

    /**
     *
     * @param pointH
     * @param path, danh sách điểm
     */
    public static ClosestPoint closestPointOnPath(GeoPoint pointH, ArrayList<GeoPoint> path) {
        if (pointH == null || path == null || path.size() < 2) {
            return null;
        }

        int count = path.size();
        double closestX = path.get(0).getLongitude();
        double closestY = path.get(0).getLatitude();
        // This sentinel is larger than any squared degree distance (at most 360²+180²), so the
        // first segment always wins.
        double closestSquaredDistance = 1000000000000.0;
        int closestI = -1;
        for (int i = 0; i < count-1; i++) {
            // pointI->pointJ
            GeoPoint pointI = path.get(i);
            GeoPoint pointJ = path.get(i+1);
            // point H'(xH',yH')
            ClosestPoint pointHH = GeoUtils.projectToSegment(pointH, pointI, pointJ);

            // When the foot falls outside the segment, the nearer endpoint is used instead.
            if (pointHH.segmentIndex != 0) {
                // khong cat doan thang, tinh khoang cach toi 1 trong 2 dinh
                double di = squaredDistance(pointH, pointI);
                double dj = squaredDistance(pointH, pointJ);
                if (di < dj) {
                    pointHH.distance = di;
                    pointHH.point = pointI;
                } else {
                    pointHH.distance = dj;
                    pointHH.point = pointJ;
                }
            }

            if (pointHH.distance < closestSquaredDistance) {
                closestX = pointHH.point.getLongitude();
                closestY = pointHH.point.getLatitude();
                closestSquaredDistance = pointHH.distance;
                closestI = i;
            }
        }

        ClosestPoint result = new ClosestPoint();
        // This is the index of the nearest segment's first vertex, not the -1/0/1 code set by
        // projectToSegment.
        result.segmentIndex = closestI;
        result.point = new GeoPoint(closestY, closestX);
        // The comparison above used squared degrees, but the returned distance is in metres.
        result.distance = GeoUtils.haversineDistance(pointH, result.point);
        return result;
    }

    /**
     * Lược bớt các điểm của đường nằm quá gần điểm được giữ lại trước đó
     * @param path
     * @param maxDeltaS sai so
     */
    public static ArrayList<GeoPoint> simplifyPath(ArrayList<GeoPoint> path, double maxDeltaS) {
        if (path == null || path.size() == 0) {
            return null;
        }
        ArrayList<GeoPoint> result = new ArrayList<GeoPoint>();
        result.add(path.get(0));
        int count = path.size();
        GeoPoint lastPoint = path.get(0);
        GeoPoint currPoint = null;
        // The threshold is three times the tolerance and is applied per coordinate in degrees, not
        // as a distance.
        double maxDelta = 3.0 * maxDeltaS;
        // The first and last points are always kept; only the interior points are filtered.
        for (int i = 1; i < count-1; i++) {
            currPoint = path.get(i);
            // so sanh bien do chenh lech
            boolean ldeltaX = Math.abs(currPoint.getLatitude() - lastPoint.getLatitude()) > maxDelta;
            boolean ldeltaY = Math.abs(currPoint.getLongitude() - lastPoint.getLongitude()) > maxDelta;
            if (ldeltaX || ldeltaY) {
                result.add(currPoint);
                lastPoint = currPoint;
            }
        }

        // Guards against adding a single-point path's only point twice.
        if (count > 1) {
            result.add(path.get(count-1));
        }
        return result;
    }

    public static ArrayList<GeoPoint> simplifyPath(ArrayList<GeoPoint> path, int resolution) {
        // An out-of-range resolution returns the input list itself, unsimplified and not copied.
        if (resolution >= 0 && resolution < MapUrls.TileConstants.RESOLUTIONS.length) {
            return simplifyPath(path, MapUrls.TileConstants.RESOLUTIONS[resolution]);
        }
        return path;
    }
}
