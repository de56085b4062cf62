/*
 * Base page for viewing or editing one entity of the class chosen by the subclass. Activation with
 * no context creates a fresh instance and flags it as new. Activation with an id loads that entity
 * and answers 404 when the id cannot be read, the lookup fails or nothing is found. Passivation
 * writes the id back into page links. The save action stores the bean and leaves a flash message
 * for the next render.
 */
package ru.cyneza.geo.web.coretapesry.pages;

import com.googlecode.daosupport.dao.DaoManager;
import com.googlecode.daosupport.models.EntityBean;
import com.googlecode.daosupport.models.jpa.EntityBeanSeq;
import com.googlecode.tapestry5commons.utils.HttpException;

import javax.annotation.Resource;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;

public abstract class BeanPage<T extends EntityBeanSeq> {
  
  /**
   * Flash persistence keeps the message for a single following request and then drops it.
   */
  @Persist("flash")
  private   String   message;
  
  @Resource
  private DaoManager daoManager;
  
  private T          bean;
  private boolean    newBean;
  
  public abstract Class<T>  getBeanClass();
  
  public void onActivate(EventContext ec) {
    if (ec.getCount() == 0) {
      bean = newInstance();
      newBean = true;
    } else {
      newBean = false;
      
      try {
        Long id = ec.get(Long.class, 0);
        bean = daoManager.getGenericDao().findById(getBeanClass(), id);
      } catch (java.lang.Exception e) {
        // Any failure, whether converting the first context value to Long or during lookup,
        // becomes a 404 rather than a server error.
        throw new HttpException(e, 404);
      }

      if (bean == null)
        throw new HttpException(404);
    }    
  }
  
  public Object onPassivate() {
    // A null result gives links with no context, which on the next request activates the page as a
    // new bean.
    return getContext();
  }
  
  private Object getContext(){
    if(getBean() == null)
    {
      return null;
    } else {
      return getBean().getId();
    }
  }

  private T newInstance() {
    try {
      // Requires an accessible no-argument constructor on the bean class; reflection failures are
      // rethrown unchecked.
      return getBeanClass().newInstance();
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }   
  }

  public T getBean() {
    return bean;
  }

  public Object onActionFromBeanEdit() {
    // The message is set before saving, so it is already stored even if the save then throws.
    setMessage("Информация сохранена");

    getDaoManager().getGenericDao().save((EntityBean) getBean());

    return null;
  }

  public void setDaoManager(DaoManager daoManager) {
    this.daoManager = daoManager;
  }

  public DaoManager getDaoManager() {
    return daoManager;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public void setNewBean(boolean newBean) {
    this.newBean = newBean;
  }

  public boolean isNewBean() {
    return newBean;
  }
}
