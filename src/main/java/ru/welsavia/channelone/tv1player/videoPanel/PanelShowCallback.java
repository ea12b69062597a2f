package ru.welsavia.channelone.tv1player.videoPanel;

/**
 * Told when the live preview list slides open or back.
 */
public interface PanelShowCallback {
    void panelShowed();

    void panelHided();
}
