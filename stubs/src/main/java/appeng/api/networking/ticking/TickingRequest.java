// Stand-in for AE2's TickingRequest: only the members this mod calls.
package appeng.api.networking.ticking;

public record TickingRequest(int minTickRate, int maxTickRate, boolean isSleeping) {
}
