/*
 * Declares the data access contract for CallTask records on top of the generic Dao<CallTask>. Most
 * queries filter by a User, a dateFrom/dateTo range and a CallTask.StatusType. Many come in pairs:
 * one form has no branch filter, and a second form adds a Long branch id. Results are task lists,
 * Long counts, CallTaskStatistic rows, organizations, or audit change counts chosen by an
 * OrganizationChanges.FieldName.
 */
package ru.cyneza.geo.dao;

import java.util.Date;
import java.util.List;

import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.callcenter.CallTask;
import ru.cyneza.geo.models.callcenter.CallTaskStatistic;
import ru.cyneza.geo.models.callcenter.audit.OrganizationChanges;

/**
 * 
 * Интерфейс для получения данных по задачам таск центра.
 *
 */
public interface CallTaskDao extends Dao<CallTask> {
	/**
	 * Возвращает список организаций для пользователя.
	 * 
	 * @param user пользователь.
	 * @return список организаций.
	 */
	public List<Organization> findAll(User user);

	/**
	 * Overloads findAll(User) above. Passing a StatusType selects CallTask results instead of
	 * Organization results.
	 */
	public List<CallTask> findAll(CallTask
			.StatusType statusType);

	public List<CallTask> findAllWithUsers(CallTask.StatusType statusType);

	/**
	 * Возвращает список всех задач.
	 * Предзагружаются все связанные обхекты.
	 *
	 */
	List<CallTask> findAllFetchAll();

	/**
	 * Возвращает ид организации для ботового джоба который следует запустить.
	 * @param branch
	 */
	public Long findFirstOrganizationForJob(RSBranch branch, Long callTaskId);

	/**
	 * The counts from here down all take the same user, date-range and StatusType arguments and
	 * return a Long.
	 */
	Long getCountTaskWithUserAndDate(User user, Date dateFrom, Date dateTo, CallTask.StatusType type);

	/**
	 * This is the same count as the method above, with a trailing rsbranchId that narrows it to
	 * one branch.
	 */
	Long getCountTaskWithUserAndDateAndRsbranch(User user, Date dateFrom, Date dateTo, CallTask.StatusType type, Long rsbranchId);

	Long getCountTaskWithUserAndDateUnique(User user, Date dateFrom, Date dateTo, CallTask.StatusType type);

	/**
	 * This is the branch-narrowed form of the Unique count on the line above.
	 */
	Long getCountTaskWithUserAndDateUniqueAndRsbranch(User user, Date dateFrom, Date dateTo, CallTask.StatusType type, Long rsbranchId);

	Long getCountOrganizationWithUserAndDateUnique(User user, Date dateFrom, Date dateTo, CallTask.StatusType type);

	Long getCountOrganizationWithUserAndDateAndRsbranchUnique(User user, Date dateFrom, Date dateTo, CallTask.StatusType type, Long rsbranchId);

	Long getCountUOrganizationWithUserAndDateUnique(User user, Date dateFrom, Date dateTo, CallTask.StatusType type);

	/**
	 * This has the same parameters as the RsbranchUnique method two lines up, and the two names
	 * differ only in letter case.
	 */
	Long getCountOrganizationWithUserAndDateAndRsBranchUnique(User user, Date dateFrom, Date dateTo, CallTask.StatusType type, Long rsbranchId);

	/**
	 * This has the same name as the next method, and only this overload takes an rsbranchId.
	 */
	List<CallTaskStatistic> getCountCallTaskComentAndCallTaskWithUserAndDateAndRsBranch(User user, Date dateFrom, Date dateTo, Long rsbranchId);

	List<CallTaskStatistic> getCountCallTaskComentAndCallTaskWithUserAndDateAndRsBranch(User user, Date dateFrom, Date dateTo);

	List<AbstractOrganization> getOrganizationsWithUserAndDateAndStaus(User user, Date dateFrom, Date dateTo, CallTask.StatusType type);

	/**
	 * Unlike findFirstOrganizationForJob, this takes no branch. It takes a list of organization
	 * ids and returns an AbstractOrganization rather than an id.
	 */
	AbstractOrganization findFirstAbstractOrganizationForBotJob(Long callTaskId, List<Long> filteredOrganizationsIds);

	CallTask find(AbstractOrganization entity);

	List<AbstractOrganization> getOrganizationsByPeriodWithUser(User user, Date dateFrom, Date dateTo);

	/**
	 * The FieldName argument selects which audited change is counted, and the next method adds a
	 * branch id.
	 */
	Long getOrganizationChangesCount(OrganizationChanges.FieldName isAddGeo, User user, Date dateFrom, Date dateTo);
    Long getOrganizationChangesCountWithRsbranch(OrganizationChanges.FieldName isAddGeo, User user, Date dateFrom, Date dateTo, Long rsbranch);
    /**
     * This takes the same arguments as the count above but returns the organizations as a list.
     */
    List<Organization> getOrganizationChages(OrganizationChanges.FieldName isAddGeo, User user, Date dateFrom, Date dateTo);
}
