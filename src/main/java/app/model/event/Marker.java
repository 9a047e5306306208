/*
 * Map marker with coordinates, an optional label and a zoom level that decides its radius:
 * getRadius gets smaller as zoom grows. The label is empty from the two-coordinate constructor and
 * can be replaced by setLabel.
 */
package app.model.event;

public class Marker {

	private double latitude;

	private double longitude;

	private String label;

	private float zoom = 0f;

	/**
	 * Coordinates arrive as long and widen to double on assignment, so only whole-degree values
	 * fit through this constructor.
	 */
	public Marker(String label, long latitude, long longitude) {
		this.label = label;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Marker(double latitude, double longitude) {
		this.label = "";
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Steps down at whole zoom levels from 13 to 16: up to 13 gives 60, up to 14 gives 40, up to
	 * 15 gives 20, up to 16 gives 10, above gives 5; e.g. zoom 14.5 gives 20. Zoom starts at 0, so
	 * the radius is 60 until setZoom is called.
	 */
	public int getRadius() {
		if (zoom <= 13f) {
			return 60;
		}
		else if (zoom > 13f && zoom <= 14f) {
			return 40;
		}
		else if (zoom >14f && zoom <= 15f) {
			return 20;
		}
		else if (zoom > 15f && zoom <= 16f) {
			return 10;
		}
		else {
			return 5;
		}
	}
	
	/**
	 * False when the label is null or empty.
	 */
	public boolean hasLabel() {
		if (label != null && !label.isEmpty()) {
			return true;
		}
		return false;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
}
