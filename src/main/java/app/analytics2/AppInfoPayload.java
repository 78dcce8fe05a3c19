package app.analytics2;

public final class AppInfoPayload extends JsonEvent {
	public final String appKey;
	public final String reportingId;
	public final String appWebVersion;
	public final String installerPackage;

	public AppInfoPayload(final String appKey, final String reportingId, final String appWebVersion, final String installerPackage) {
		this.appKey = appKey;
		this.reportingId = reportingId;
		this.appWebVersion = appWebVersion;
		this.installerPackage = installerPackage;
	}
}
