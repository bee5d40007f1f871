package unified.vpn.sdk

import android.os.Bundle

/**
 * Keeps what an analytics extender adds, for the back end to report.
 */
class TrackingData {
    val extras = Bundle()

    val events = LinkedHashMap<String, Bundle>()

    fun addExtras(bundle: Bundle) {
        extras.putAll(bundle)
    }

    /**
     * Replaces all events. The LinkedHashMap keeps them in the order of the given map.
     */
    fun setEvents(events: Map<String, Bundle>) {
        this.events.clear()
        this.events.putAll(events)
    }
}
