package led.mobile;

/** Takes the fixes that the fused location API hands on. */
public interface LocationListener extends com.google.android.gms.location.LocationListener {
}
