// Stand-in for the wear-device error reporter's device record (the library is not served).
package wear.device.error.report;

public class WearDeviceInfo {
    private final String model;
    private final String product;
    private final String fingerprint;
    private final String manufacturer;
    private final Throwable throwable;

    public WearDeviceInfo(String model, String product, String fingerprint, String manufacturer, Throwable throwable) {
        this.model = model;
        this.product = product;
        this.fingerprint = fingerprint;
        this.manufacturer = manufacturer;
        this.throwable = throwable;
    }

    public String getModel() {
        return model;
    }

    public String getProduct() {
        return product;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
