// Stand-in for AE2's TickRateModulation: only the members this mod calls.
package appeng.api.networking.ticking;

/** What a ticking device asks for next: its slowest rate, slower, the same, faster, or its fastest. */
public enum TickRateModulation {
    IDLE, SLOWER, SAME, FASTER, URGENT
}
