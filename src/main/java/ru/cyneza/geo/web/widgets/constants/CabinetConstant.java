/*
 * Persists cabinet constants under their own entity type, with all fields inherited from the
 * daosupport Constant.
 */
package ru.cyneza.geo.web.widgets.constants;

import com.googlecode.daosupport.models.Constant;

import javax.persistence.Entity;

/**
 * A named value of the cabinet.
 */
@Entity
public class CabinetConstant extends Constant {
    private static final long serialVersionUID = 1L;
}
