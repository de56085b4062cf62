/*
 * Keeps one DefaultKaptcha for all calls. Its Config is built from empty Properties, so every
 * setting takes Kaptcha's default. Callers create a text, keep it for checking, and pass it to
 * createImage to draw the same text.
 */
package ru.cyneza.geo.web.coretapesry.services;

import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;

import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * Captcha texts and their pictures, made by Kaptcha with its default settings.
 */
public class CoreKaptchaProducer {

    private final DefaultKaptcha kaptcha = new DefaultKaptcha();

    public CoreKaptchaProducer() {
        // The configuration is set before any create call can use the producer.
        kaptcha.setConfig(new Config(new Properties()));
    }

    public String createText() {
        return kaptcha.createText();
    }

    public BufferedImage createImage(String text) {
        return kaptcha.createImage(text);
    }
}
