/*
 * Counts pre-roll slots in a shared AtomicInteger that starts at 0 and only grows. Increments stop
 * at Integer.MAX_VALUE, and a slot may show ads only once the counter has passed its number.
 */
package ru.alnera.ads.utils;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public final class PrerollSlotCounter {
    @NotNull
    public static final PrerollSlotCounter INSTANCE = new PrerollSlotCounter();
    @NotNull
    private static AtomicInteger slotCounter = new AtomicInteger(0);

    public final void incrementPrerollSlotCounter() {
        if (slotCounter.get() < Integer.MAX_VALUE) {
            AdsLogger.INSTANCE.d("ads_pre_counter", "increment slot counter");
            slotCounter.getAndIncrement();
        }
    }

    public final boolean isAllowedToShowAdsInThisSlot(int currentSlotNumber) {
        int slotNumber = slotCounter.get();
        // The comparison is strict: with the counter at 3, slot 2 is allowed but slot 3 is not.
        return slotNumber > currentSlotNumber;
    }

    public final int getCurrentSlotNumber() {
        return slotCounter.get();
    }

    private PrerollSlotCounter() {}
}
