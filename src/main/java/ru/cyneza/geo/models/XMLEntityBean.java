/*
 * Abstract base for entities that store an object as XML text in column xml_data; all subclasses
 * share one table. getBean parses the text through a BeanFactory on first use and caches the
 * object in a transient field. setBean serializes through a PatternFactory. Each subclass
 * registers its aliases on the factory before every conversion.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.models.serialization.BeanFactory;
import ru.cyneza.geo.models.serialization.PatternFactory;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class XMLEntityBean<T> extends EntityBeanSeq {

    /**
     * Logs under the concrete subclass; transient so it is neither persisted nor serialized.
     */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    @Column(name = "xml_data", nullable = false, length = 8092)
    private String xml;

    /**
     * Transient cache, null after load or deserialization, so the first getBean call parses the
     * text.
     */
    transient T bean;

    protected abstract void setAliases(BeanFactory<String> bf);
    protected abstract void setAliases(PatternFactory<String> pf);

    /**
     * On any exception this logs, returns null and leaves the cache empty, so the next call
     * retries. The (T) cast is unchecked by erasure, so a wrong type surfaces only in the caller.
     */
    public T getBean(BeanFactory<String> bf) {
        if (bean == null) {
            try {
                setAliases(bf);
                bean = (T) (bf.fromPattern(xml));
            } catch (Exception e) {
                logger.error("Cast class exception", e);
                return null;
            }
        }
        return bean;
    }

    public void setBean(T bean, PatternFactory<String> pf) {
        try {
            // setXml then clears bean, so after success the cache is empty and the next getBean
            // parses the new text. If toPattern throws, bean holds the new object while xml keeps
            // the old text.
            this.bean = bean;
            setAliases(pf);
            setXml(pf.toPattern(bean));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        // Clearing the cache keeps getBean from returning an object parsed from the old text.
        bean = null;
        this.xml = xml;
    }

    @Override
    public String toString() {
        // Falls back to a fixed message until getBean or setBean has filled the cache.
        if (bean != null) {
            return bean.toString();
        }
        return "Method getBean() not invoked";
    }
}
