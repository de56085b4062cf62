/*
 * Builds Java source text for a proxy subclass of a mapped entity class; the text is returned, not
 * compiled here. The generated class implements EntityProxy, holding entity state, the persistent
 * context, class metadata and a PropertyInfo per property. It overrides each mapped property's
 * getter and setter so the context's interceptor runs first. An abstract entity yields an abstract
 * proxy, and overrides are generated only for properties that have a JavaBeans descriptor on the
 * entity class.
 */
package ru.cyneza.geo.orm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.cyneza.geo.orm.metadata.ClassMetaData;
import ru.cyneza.geo.orm.metadata.PropertyMetaData;

public class ProxyGenerator {
    Logger logger = LoggerFactory.getLogger(ProxyGenerator.class);

    public String generateProxy(ClassMetaData cmd, String destPackage) {
        // The proxy is named after the entity's simple name plus Proxy and placed in destPackage;
        // its init must run after setClassMetaData, since it walks that metadata to register a
        // PropertyInfo for every property, embedded ones included.
        String source = "package " + destPackage + ";\n" +
                "\n" +
                "import java.util.Map;\n" +
                "import java.util.HashMap;\n" +
                "\n" +
                "import ru.cyneza.geo.orm.EntityProxy;\n" +
                "import ru.cyneza.geo.orm.EntityState;\n" +
                "import ru.cyneza.geo.orm.PersistentContext;\n" +
                "import ru.cyneza.geo.orm.PropertyInfo;\n" +
                "import ru.cyneza.geo.orm.metadata.ClassMetaData;\n" +
                "import ru.cyneza.geo.orm.metadata.PropertyMetaData;\n" +
                "\n" +
                "public " + (Modifier.isAbstract(cmd.getClazz().getModifiers()) ? " abstract " : "") + " class " +
                cmd.getClazz().getSimpleName() + "Proxy" + " extends " + cmd.getClazz().getName() + " implements EntityProxy{\n" +
                "\n" +
                "   protected static final long serialVersionUID = 1L;\n" +
                "\tprivate EntityState entityState = new EntityState();\n" +
                "\tprivate PersistentContext persistentContext;\n" +
                "\tprivate Map<String, PropertyInfo> propertyInfos = new HashMap<String, PropertyInfo>();\n" +
                "\tprivate ClassMetaData classMetaData;\n" +
                "\n" +
                "\t@Override\n" +
                "\tpublic void init() {\n" +
                "\t\tfor (PropertyMetaData pmd : classMetaData.getAllWithEmbeddedProperties()) {\n" +
                "\t\t\tPropertyInfo value = new PropertyInfo();\n" +
                "\t\t\tpropertyInfos.put(pmd.getName(), value);\n" +
                "\t\t}" +
                "\t}" +
                "\n" +
                "\t@Override\n" +
                "\tpublic EntityState getEntityState() {\n" +
                "\t\treturn entityState;\n" +
                "\t}" +
                "\n" +
                "\t@Override\n" +
                "\tpublic PersistentContext getPersistentContext() {\n" +
                "\t\treturn persistentContext;\n" +
                "\t}" +
                "\n" +
                "\t@Override\n" +
                "\tpublic Map<String, PropertyInfo> getPropertyInfos() {\n" +
                "\t\treturn propertyInfos;\n" +
                "\t}" +
                "\n" +
                "\t@Override\n" +
                "\tpublic Class<?> getRealObjectClass() {\n" +
                "\t\treturn " + cmd.getClazz().getName() + ".class;\n" +
                "\t}" +
                "\n" +
                "\t@Override\n" +
                "\tpublic void setPersistentContext(PersistentContext persistentContext) {\n" +
                "\t\tthis.persistentContext = persistentContext;\n" +
                "\t}" +
                "\n" +
                "\t@Override\n" +
                "\tpublic void setClassMetaData(ClassMetaData classMetaData) {\n" +
                "\t\tthis.classMetaData = classMetaData;\n" +
                "\t}" +
                "\n" +
                "\t@Override\n" +
                "\tpublic ClassMetaData getClassMetaData() {\n" +
                "\t\treturn classMetaData;\n" +
                "\t}" +
                "\n";

        // Each metadata property is matched by name against the class's bean descriptors with a
        // linear scan; a property with no descriptor is only logged and gets no overrides.
        PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(cmd.getClazz());
        for (PropertyMetaData pmd : cmd.getAllProperties()) {
            PropertyDescriptor pd = null;
            for (PropertyDescriptor _pd : pds) {
                if (_pd.getName().equals(pmd.getName())) {
                    pd = _pd;
                    break;
                }
            }
            if (pd == null) {
                logger.warn("Not found Property Descriptor for property {}#{}", cmd.getClazz().getSimpleName(), pmd.getName());
            } else {
                Method getter = pd.getReadMethod();
                Method setter = pd.getWriteMethod();
                // The declared type is turned into source syntax: a nested class name such as
                // Outer$Inner becomes Outer.Inner, and a collection property gets its associated
                // class as a type argument, so a List of items becomes List<fully qualified item
                // class>.
                String type = pmd.getType().getName().replaceAll("\\$", "\\.");
                type = replaceArrays(type);
                if (pmd.isCollection()) {
                    type += "<" + pmd.getAssociation().getMetaData().getToClass().getClazz().getName() + ">";
                }

                // The generated getter calls interceptGetter before delegating to super, so a lazy
                // association is loaded before its value is returned; a proxy with no persistent
                // context skips interception.
                if (getter != null) {
                    source += "\n\n" +
                            "\tpublic " + type + " " + getter.getName() + "() {\n" +
                            "\t\tif (persistentContext != null) {\n" +
                            "\t\t\tpersistentContext.getInterceptor().interceptGetter(\"" + pmd.getName() + "\", this);\n" +
                            "\t\t}\n" +
                            "\t\treturn super." + getter.getName() + "();\n" +
                            "\t}";
                }

                // The generated setter runs interceptSetter first, which marks the entity dirty,
                // then stores the value through the superclass setter; with no persistent context
                // it acts as a plain setter.
                if (setter != null) {
                    source += "\n\n" +
                            "\tpublic void " + setter.getName() + "(" + type + " value) {\n" +
                            "\t\tif (persistentContext != null) {\n" +
                            "\t\t\tpersistentContext.getInterceptor().interceptSetter(\"" + pmd.getName() + "\", this);\n" +
                            "\t\t}\n" +
                            "\t\tsuper." + setter.getName() + "(value);\n" +
                            "\t}";
                }
            }
        }

        source += "\n}";

        return source;
    }

    /**
     * Converts the JVM name of a byte array, as Class.getName reports it, into source syntax; any
     * other type name passes through unchanged.
     */
    private String replaceArrays(String type) {
        if ("[B".equals(type)) {
            return "byte[]";
        }
        return type;
    }
}
