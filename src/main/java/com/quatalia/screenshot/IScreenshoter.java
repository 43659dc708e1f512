package com.quatalia.screenshot;

import java.io.IOException;

/**
 * Screenshot source. takeScreenshot returns the full file path, and callers treat null as no
 * screenshot taken.
 */
public interface IScreenshoter {
    /**
     * Требуются ли root-привилегии для скриншотов
     */
    public boolean rootNeed();
    /**
     * Разрешен ли скриншот
     */
    public boolean isScreenshotAllowed();
    /**
     * Создает скриншот
     * @return полное имя файла
     * @throws IOException
     */
    public String takeScreenshot() throws IOException;
    /**
     * Определяет состояние нативного сервиса
     * @return true - если нативный сервис работает, false во всех остальных случаях
     */
    public boolean isNativeServiceRun();
}
