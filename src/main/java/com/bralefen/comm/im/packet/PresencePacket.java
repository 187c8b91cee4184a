/*
 * Carries presence entries as a flat Object array together with an id and a count. It turns the
 * array into Presence objects on demand, and getType reports 5.
 */
package com.bralefen.comm.im.packet;

public class PresencePacket extends Packet {
	private static final long serialVersionUID = 6651656532286705583L;

	protected long id;
	protected int count;
	protected Object[] data;
	/**
	 * Cache built lazily by getPresences. Being transient, it is not serialized and is rebuilt
	 * after deserialization.
	 */
	protected transient Presence[] presences;

	public PresencePacket(long id, int count, Object[] data) {
		this.id = id;
		this.count = count;
		this.data = data;
	}

	@Override
	public int getType() {
		return 5;
	}

	public long getId() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public Object[] getData() {
		return data;
	}

	public Presence[] getPresences() {
		// With null data or fewer than six entries nothing is built, and the current cache,
		// possibly null, is returned.
		if (data == null || data.length < 6)
			return presences;

		// data holds six values per presence
		if (presences == null || presences.length == 0) {
			// For 12 entries this makes 2 Presence objects. Each group must be String, String,
			// Integer, String, Integer, Integer, or the casts throw.
			presences = new Presence[data.length / 6];
			int n = 0;
			for (int i = 0; i < data.length;) {
				String id = (String) data[i++];
				String status = (String) data[i++];
				int priority = (Integer) data[i++];
				String content = (String) data[i++];
				int duration = (Integer) data[i++];
				int opt = (Integer) data[i++];

				presences[n++] = new Presence(id, status, priority, content,
						duration, opt);
			}

		}
		return presences;
	}
}
