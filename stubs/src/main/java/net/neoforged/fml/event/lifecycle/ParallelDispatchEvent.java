// Stand-in for FML's ParallelDispatchEvent: setup events whose enqueued work the host runs after posting.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable r) { work.add(r); }

    /** Called by the host launcher once every listener has seen the event. */
    public void runEnqueuedWork() {
        for (Runnable r : List.copyOf(work)) r.run();
        work.clear();
    }
}
