package unnamed;

// Looks up a value by the component value of a record, with a default;
// also parses NMEA GPS sentences.
public final class NmeaParser {
	private short keyIndex;
	private short keyType;
	private Object[] slots;
	private Object defaultValue;

	/**
	 * All four initial slots start at the default, so an unset slot resolves to it.
	 */
	public NmeaParser(Object defaultValue) {
		this.defaultValue = defaultValue;
		slots = new Object[4];
		for(int i = 0; i < slots.length; i++) {
			slots[i] = defaultValue;
		}
	}

	public final void bindKey(TypeDescriptor desc, String name) {
		keyIndex = desc.getComponentIndex(name);
		keyType = desc.getComponentType(keyIndex).getSignatureCode();
	}

	public final void setSlot(int idx, Object value) {
		// Table grows on demand.
		if(idx >= slots.length) {
			// Grows to idx + 4 slots, e.g. idx 10 on a 4-slot table gives 14. The added slots take
			// the current default.
			Object[] newSlots = new Object[idx + 4];
			System.arraycopy(slots, 0, newSlots, 0, slots.length);
			for(int i = slots.length; i < newSlots.length; i++) {
				newSlots[i] = defaultValue;
			}
			slots = newSlots;
		}
		slots[idx] = value;
	}

	public final void setDefault(Object value) {
		defaultValue = value;
		// Fill slots that are still null with the new default.
		for(int i = 0; i < slots.length; i++) {
			// Only null slots change; slots still holding an older default keep it.
			if(slots[i] == null) {
				slots[i] = value;
			}
		}
	}

	public final Object resolve(AbstractRenderer renderer) {
		int index = -1;
		
		// Type codes: 0 int, 2 and 12 short, 4 byte. Any other code leaves index at -1, so the
		// default is returned.
		switch(keyType) {
		case 0:
			index = renderer.getIntAt(keyIndex);
			break;
		case 2:
			index = renderer.getShortAt(keyIndex);
			break;
		case 4:
			index = renderer.getByteAt(keyIndex);
			break;
		case 12:
			index = renderer.getShortAt(keyIndex);
			break;
		}

		// Negative or out-of-range keys fall back to the default.
		if(index < 0 || index >= slots.length) {
			return defaultValue;
		}
		return slots[index];
	}

	public static boolean parseNmea(String s) {
		// Parse GPRMC (recommended minimum)
		if(s.startsWith("$GPRMC")) {
			try {
				// A frame with fewer than nine fields throws here and is dropped by the catch
				// below.
				String[] parts = LinkedNode.split(s, ',');
				String valid = parts[2];
				String latStr = parts[3];
				String latDir = parts[4];
				String lonStr = parts[5];
				String lonDir = parts[6];
				String speedStr = parts[7];
				String bearingStr = parts[8];

				double lat = 0.0;
				double lon = 0.0;
				double spd = -2.0; // Sentinel: no speed data yet

				if(lonStr.length() > 0 && latStr.length() > 0) {
					// 3-digit degrees for longitude, 2-digit for latitude
					lon = parseCoordinate(lonStr, true);
					// Any direction other than "E" (or "N" below) negates the value.
					if(!lonDir.equals("E")) {
						lon = -lon;
					}
					
					lat = parseCoordinate(latStr, false);
					if(!latDir.equals("N")) {
						lat = -lat;
					}
				}

				int heading = 0;
				if(bearingStr.length() > 0) {
					try {
						heading = (int)Double.parseDouble(bearingStr);
					} catch(Exception e) {
						heading = 180; // Fallback
					}
				}

				if(speedStr.length() > 0) {
					try {
						// Convert knots to km/h.
						spd = (int)(Double.parseDouble(speedStr) * 1.852);
					} catch(Exception e) {
						spd = -1.0;
					}
				}

				// Only accept fix if status flag is A (active)
				if(valid.equals("A")) {
					TrackPoint pos = new TrackPoint(lon, lat, heading, (float)spd, System.currentTimeMillis());
					LocationProvider2.getInstance().updateLocation(pos);
				}
			} catch(IndexOutOfBoundsException e) {
				// Ignore junk NMEA frames
			} catch(NumberFormatException e) {
				// Ignore junk NMEA frames
			}

		// Recognise but don't actively process these sentences
		} else if(s.startsWith("$GPGSA") || s.startsWith("$GPGGA") || s.startsWith("$GPGSV") || s.startsWith("$GPVTG")) {

		} else {	
			try {
				// Only strings shorter than six characters throw here and reach the "$GP" check.
				// Longer unrecognised ones return false.
				s.substring(0, 6);
				return false;
			} catch(IndexOutOfBoundsException e) {

			}

		}
		if(s.indexOf("$GP") >= 0) {
			return true;
		}
		return false;
	}

	private static double parseCoordinate(String str, boolean isLongitude) {
		int deg;
		double minutes;
		if(isLongitude) {
			deg = Integer.parseInt(str.substring(0, 3));
			minutes = Double.parseDouble(str.substring(3));
		} else {
			deg = Integer.parseInt(str.substring(0, 2));
			minutes = Double.parseDouble(str.substring(2));
		}
		// Format is degrees then decimal minutes, e.g. latitude "4807.038" gives 48 + 7.038/60 =
		// 48.1173.
		return deg + (minutes / 60.0);
	}
}
