/*
 * Reads and counts call-center tasks, their comments and the audit of organization changes through
 * JPA. Most lookups use JPQL; native SQL is used for branch scheduling and for joins to plain
 * tables. Two methods pick the next organization to work on and return only the first candidate:
 * one ranks a branch's organizations by task status and age, and the other requires email contacts
 * and a DONE task of a given age. The remaining methods count or list a worker's comments and
 * changes inside an inclusive date range, and many have a variant that also filters by branch id.
 * The class keeps no state of its own beyond what the base class holds.
 */
package ru.cyneza.geo.dao.ejb3;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.CallTaskDao;
import ru.cyneza.geo.models.AbstractOrganization;
import ru.cyneza.geo.models.Organization;
import ru.cyneza.geo.models.RSBranch;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.callcenter.CallTask;
import ru.cyneza.geo.models.callcenter.CallTask.StatusType;
import ru.cyneza.geo.models.callcenter.CallTaskStatistic;
import ru.cyneza.geo.models.callcenter.audit.OrganizationChanges.FieldName;

/**
 * Binds the generic base DAO to CallTask; getEntityManager, createQueryWithParams and firstOrNull
 * used below come from that base.
 */
public class EJB3CallTaskDao extends EJB3Dao<CallTask> implements CallTaskDao{
	private static final long serialVersionUID = 1L;

	public EJB3CallTaskDao() {
	}

	/**
	 * Hands the entity manager to the base class for the queries below.
	 */
	public EJB3CallTaskDao(EntityManager entityManager){
		super(entityManager);
	}	

	@Override
	public Class<CallTask> getPersitentClass() {
		return CallTask.class;
	}	
	
	/**
	 * Returns organizations, not tasks. Each task of the worker is expanded through its abstract
	 * organization into all its Organization rows, so a task with 3 organizations adds 3 entries,
	 * and a user with no tasks gives an empty list.
	 */
	@Override
	public List<Organization> findAll(User user) {
		return createQueryWithParams("select o from CallTask t join t.abstractOrganization.organizations o where t.worker = :worker ").setParameter("worker", user).getResultList();
	}
	
	@Override
	@SuppressWarnings("unchecked")	
	public List<CallTask> findAll(StatusType status) {
		// Tasks with a null worker are included here; findAllWithUsers below drops them.
		return createQueryWithParams("select t from CallTask t where t.status = :status").setParameter("status", status).getResultList();
	}
	
	@Override
	@SuppressWarnings("unchecked")	
	public List<CallTask> findAllWithUsers(StatusType status) {
		return createQueryWithParams("select t from CallTask t where t.status = :status and t.worker is not null").setParameter("status", status).getResultList();
	}	
	
	@Override
	@SuppressWarnings("unchecked")
	public List<CallTask> findAllFetchAll() {
		// The left joins keep tasks that have no organization or no worker. The fetch loads both
		// associations in this same select, so reading them later needs no extra query.
		return createQueryWithParams("select t from CallTask t left join fetch t.abstractOrganization left join fetch t.worker").getResultList();
	}	

	/**
	 * Eligible tasks are assigned ones not updated for 2 hours, plus unassigned tasks as follows:
	 * WAIT1 or WAIT2 after 6 days, LATTER after 2 hours, LATTERDAY after 1 day, LATTERWEEK after 7
	 * days, SEND after sendWaitInterval milliseconds, and DONE, NEW or BOTDONE at once. Sorting
	 * puts BOTDONE first, the LATTER group next and the rest last. Within each group, WAIT states
	 * lead, then rows never updated or unchanged for 6 months (which includes organizations with
	 * no task), then SEND, then the others by oldest updatedAt. So an unassigned LATTERDAY task
	 * updated 25 hours ago beats a NEW one.
	 */
	@Override
	public Long findFirstOrganizationForJob(RSBranch rsBranch, Long sendWaitInterval){
		
		// The time is read before the branch check, so every window below is measured from the
		// same instant.
		Long curentTime = System.currentTimeMillis();
		
		// A null branch means there is nothing to pick from, so null is returned without querying.
		if(rsBranch == null){
			return null;
		}
		
		// Organizations of the branch without a task or whose task is stalled or due again, most urgent first
		@SuppressWarnings("unchecked")
		List<Number> abstractOrgIds =  getEntityManager().
			createNativeQuery(	" select ao.id " + 
								"from AbstractOrganization ao " +
								" left outer join calltask2 ct on ao.id = ct.abstractorganization_id " +
								"where  ao.branch_id =:rsbranchId and " +
								" ao.archive = false and " + 
								" (ct.id is null or " +    
								"  ct.worker_id is not null and ct.updatedat < :jobtime or " +
								"  ct.worker_id is null and (ct.status in ('WAIT1','WAIT2') and " +
								"  ct.updatedAt < :waittime or " +  
								"  ct.status = 'LATTER' and ct.updatedat < :lattertime or " +  
								"  ct.status = 'LATTERDAY' and ct.updatedat < :latterdaytime or " +  
								"  ct.status = 'LATTERWEEK' and ct.updatedAt < :latterweektime or " + 
								"  ct.status = 'SEND' and ct.updatedAt < :sendwaittime or " +    
								"  ct.status in ('DONE','NEW','BOTDONE')))  "+  
								"order by  "+
								" case "+  
								"   when ct.status = 'BOTDONE' then 0 "+
								"   when ct.status = 'LATTER' then 1 "+
								"   when ct.status = 'LATTERDAY' then 1 "+
								"   when ct.status = 'LATTERWEEK' then 1 "+
								"  else 2 end, "+
								"  case "+   
								"   when ct.status = 'WAIT1' then 0 "+  
								"   when ct.status = 'WAIT2' then 0 "+  
								"   when ct.updatedAt is null or ct.updatedAt < now() - interval '6 month' then 1 "+  
								"   when ct.status = 'SEND' then 2 "+  
								"   when ct.status is null then 3 else 4 end, "+   
								"  ct.updatedAt NULLS FIRST "+  
								" limit 10"
								)
				.setParameter("rsbranchId", rsBranch.getId())
				.setParameter("jobtime", new Date(curentTime - 2*1000*60*60))
				.setParameter("waittime", new Date(curentTime - 6*1000*60*60*24))
				.setParameter("lattertime", new Date(curentTime - 2*1000*60*60))
				.setParameter("latterdaytime", new Date(curentTime - 1000*60*60*24))
				.setParameter("latterweektime", new Date(curentTime - 7*1000*60*60*24))
				.setParameter("sendwaittime", new Date(curentTime - sendWaitInterval))
				.getResultList();
	
		// The query returns up to 10 ids, but only the most urgent one is used. An empty result
		// yields null.
		if(abstractOrgIds != null && !abstractOrgIds.isEmpty()){
			return abstractOrgIds.get(0).longValue();
		}
		
		return null;
	}

	
	/**
	 * interval is in milliseconds and is subtracted from the current time to form the DONE cutoff;
	 * for example, 86,400,000 makes a DONE task eligible once it is a day old. Unlike the branch
	 * job, there is no status ranking: rows are ordered only by updatedAt, with organizations that
	 * have no task first.
	 */
	@Override
	public AbstractOrganization findFirstAbstractOrganizationForBotJob(Long interval, List<Long> branchesId){
		// The ids are joined straight into the SQL text, so an empty or null list returns null
		// before any query is built.
		if(branchesId == null || branchesId.isEmpty()) return null;
		// Read once, so the cutoff is measured from a single instant.
		Long currentTime = System.currentTimeMillis();
		// For example, ids [3, 7] give "3,7", which is placed inside "in (...)".
		String joinBranches = StringUtils.join(branchesId, ",");
		// Only organizations with at least one non-archived Organization holding an EmailContact
		// qualify. They must also have no task, or an unassigned DONE task older than the
		// interval.
		List<Number> aOrgIds =  getEntityManager()
				.createNativeQuery(
						new StringBuilder()
						.append("select ao.id from AbstractOrganization ao ")
							.append("\tleft outer join calltask2 ct on (ao.id = ct.abstractorganization_id) ")
							.append(" where ")
								.append("\tao.archive = false and ")
								.append(" ao.branch_id in (").append(joinBranches).append(") and ")
								.append(" exists (select c.id from organization o ")
									.append(" join contact c on c.organization_id = o.id ")
									.append(" where ")
										.append("o.archive = false and ")
										.append("o.abstractorganization_id = ao.id and c.dtype='EmailContact') and ")
										.append("\t(ct.id is null or ")
										.append(" ct.worker_id is null and ")
										.append(" ct.status ='DONE' and ")
										.append(" ct.updatedAt < :waittime) ")
								.append(" order by ") 
										.append("\tct.updatedAt NULLS FIRST ")
							.toString())
							.setParameter("waittime", new Date(currentTime - interval))
							.getResultList();
		// Only the oldest candidate is loaded as an entity, through a second query by id.
		if(!aOrgIds.isEmpty()){
			// The id comes from the query just run, so this lookup expects that one row and
			// returns it as a managed entity.
			return getEntityManager()
					.createQuery("from AbstractOrganization where id=:id", AbstractOrganization.class)
				.setParameter("id", aOrgIds.get(0).longValue())
				.getResultList()
					.get(0);
		}
		return null;
	}
	
	/**
	 * abstractOrganization must not be null because its id is read. Returns null when no task
	 * exists.
	 */
	@Override
	public CallTask find(AbstractOrganization abstractOrganization) {
		return firstOrNull(getEntityManager()
				.createQuery("select t from CallTask t where t.abstractOrganization.id = :id", CallTask.class)
				.setParameter("id", abstractOrganization.getId())
				.getResultList());
	}	

	/**
	 * Counts comments, not tasks, so one task commented on three times counts 3. "between"
	 * includes both dtbegin and dtend.
	 */
	@Override
	public Long getCountTaskWithUserAndDate(User user, Date dtbegin, Date dtend, StatusType status) {
		// Both bounds are compared with the comment's updatedAt as full timestamps, so a dtend at
		// midnight leaves out the rest of that day.
		return ((Number) createQueryWithParams("select count(t.id) from CallTaskComment t where t.worker = :user and t.updatedAt between :dtbegin and :dtend and t.status = :status")
				.setParameter("user", user).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
				.setParameter("status", status)
				.getSingleResult()).longValue();
	}
	
	//Версии методов, запрашивающие на вход код филиала
	@Override
	public Long getCountTaskWithUserAndDateAndRsbranch(User user, Date dtbegin, Date dtend, StatusType status, Long branchId) {
		// The branch is reached from the comment through its task and abstract organization, so
		// only comments on tasks of branch branchId count.
		return ((Number) createQueryWithParams("select count(t.id) from CallTaskComment t where t.worker = :user and " +
						" t.callTask.abstractOrganization.rsBranch.id = :branchId and " +
						"t.updatedAt between :dtbegin and :dtend and t.status = :status")
				.setParameter("user", user).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
				.setParameter("status", status).setParameter("branchId", branchId)
				.getSingleResult()).longValue();
	}	

	/**
	 * Counts distinct tasks, so three comments on one task count 1.
	 */
	@Override
	public Long getCountTaskWithUserAndDateUnique(User user, Date dtbegin, Date dtend,
			StatusType status) {
		return ((Number) createQueryWithParams("select count(DISTINCT t.callTask) from CallTaskComment t "
				+ "where t.worker = :user and t.updatedAt between :dtbegin and :dtend and t.status = :status ")
				.setParameter("user", user).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
				.setParameter("status", status)
				.getSingleResult()).longValue();
	}
	
	@Override
	public Long getCountTaskWithUserAndDateUniqueAndRsbranch(User user, Date dtbegin, Date dtend, StatusType status, Long branchId) {
		// This is the same distinct-task count as above, narrowed to branchId through the task's
		// abstract organization.
		return ((Number) createQueryWithParams("select count(DISTINCT t.callTask) from CallTaskComment t " +
						"where t.worker = :user and " +
						" t.callTask.abstractOrganization.rsBranch.id = :branchId and " +
						"t.updatedAt between :dtbegin and :dtend and t.status = :status ")
				.setParameter("user", user).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
				.setParameter("branchId", branchId)
				.setParameter("status", status)
				.getSingleResult()).longValue();
	}
	
	/**
	 * Returns one entry per comment status, holding the distinct tasks and total comments for that
	 * status. Statuses with no comments in the period are absent, not zero.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<CallTaskStatistic> getCountCallTaskComentAndCallTaskWithUserAndDateAndRsBranch(User user,
			Date dtbegin, Date dtend, Long branchId) {
		// Groups the worker's comments in the period by status, giving the status, the number of
		// distinct tasks touched and the number of comments.
		StringBuilder hql = new StringBuilder();
		hql.append("select t.status, count(DISTINCT t.callTask), count(t.id) from CallTaskComment t ");
				hql.append(" where t.worker = :user and ");
				hql.append(" t.updatedAt between :dtbegin and :dtend and ");
				hql.append(" t.callTask.abstractOrganization.rsBranch.id = :branchId");
				hql.append(" GROUP BY t.status");
				
		List<Object[]> statistics = (List<Object[]>)createQueryWithParams(hql.toString())
			.setParameter("user", user).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
			.setParameter("branchId", branchId)
			.getResultList();		
		
		// Sized to the row count, since each grouped row becomes one statistic.
		List<CallTaskStatistic> result = new ArrayList<CallTaskStatistic>(statistics.size());
		for(Object[] staticstic:statistics){
			// Row positions follow the select: 0 is the status, 1 the distinct tasks and 2 the
			// comments. The counts come back as Number and are widened to long.
			StatusType statusType = (StatusType) staticstic[0];
			Long countCallTask = ((Number) staticstic[1]).longValue();
			Long countCallTaskComment = ((Number) staticstic[2]).longValue();
			// The constructor takes the comment count first, then the task count.
			result.add(new CallTaskStatistic(countCallTaskComment, countCallTask, statusType));
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CallTaskStatistic> getCountCallTaskComentAndCallTaskWithUserAndDateAndRsBranch(User user,
			Date dtbegin, Date dtend) {
		// Same grouping as the branch version but without the branch filter, so comments from
		// every branch are pooled into one entry per status.
		StringBuilder hql = new StringBuilder();
		hql.append("select t.status, count(DISTINCT t.callTask), count(t.id) from CallTaskComment t ");
				hql.append(" where t.worker = :user and ");
				hql.append(" t.updatedAt between :dtbegin and :dtend ");
				hql.append(" GROUP BY t.status");
				
		List<Object[]> statistics = (List<Object[]>)createQueryWithParams(hql.toString())
			.setParameter("user", user).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
			.getResultList();		
		
		List<CallTaskStatistic> result = new ArrayList<CallTaskStatistic>(statistics.size());
		for(Object[] staticstic:statistics){
			StatusType statusType = (StatusType) staticstic[0];
			Long countCallTask = ((Number) staticstic[1]).longValue();
			Long countCallTaskComment = ((Number) staticstic[2]).longValue();
			result.add(new CallTaskStatistic(countCallTaskComment, countCallTask, statusType));
		}
		return result;
	}

	/**
	 * Without distinct, an organization is counted once per matching comment. For example, 3
	 * comments on a task whose abstract organization has 2 organizations give 6.
	 */
	@Override
	public Long getCountOrganizationWithUserAndDateUnique(User user, Date dtbegin, Date dtend, StatusType status) {
		// This native query binds the user by its id and the status as the text of
		// status.toString(), whereas the JPQL methods bind the entity and the enum directly.
		return ((Number)getEntityManager().createNativeQuery(
				"select count(o.id) " +
						" from  CallTask2 c " +
						" join CallTaskComment cc on c.id=cc.calltask_id " +
						" join organization o on c.abstractorganization_id = o.abstractorganization_id " +
						" where  cc.updatedAt between :dtbegin and :dtend and  cc.status = :status and  cc.worker_id = :userId ")
		.setParameter("userId", user.getId()).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
		.setParameter("status", status.toString())
		.getSingleResult()).longValue();
	}
		
	@Override
	public Long getCountOrganizationWithUserAndDateAndRsbranchUnique(User user, Date dtbegin, Date dtend, StatusType status, Long branchId) {
		// The extra join to abstractorganization supplies branch_id for the filter; otherwise the
		// count works as in the method above.
		return ((Number)getEntityManager().createNativeQuery(
				"select count(o.id) " +
					" from  CallTask2 c " +
					" join CallTaskComment cc on c.id=cc.calltask_id " +
					" join organization o on c.abstractorganization_id = o.abstractorganization_id " +
					" join abstractorganization ao on ao.id = o.abstractorganization_id " +
					"where  cc.updatedAt between :dtbegin and :dtend and  cc.status = :status and  cc.worker_id = :userId and ao.branch_id = :branchId")
			.setParameter("userId", user.getId()).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
			.setParameter("branchId", branchId).setParameter("status", status.toString())
				.getSingleResult()).longValue();
	}
	
	/**
	 * Counts each organization once, however many matching comments its task has; the earlier
	 * example gives 2.
	 */
	@Override
	public Long getCountUOrganizationWithUserAndDateUnique(User user, Date dtbegin, Date dtend, StatusType status) {
		// The status is matched per comment, so an organization counts once if any comment on its
		// task in the range has that status.
		return ((Number)getEntityManager().createNativeQuery(
				"select count(distinct o.id) " +
						" from  CallTask2 c " +
						" join CallTaskComment cc on c.id=cc.calltask_id " +
						" join organization o on c.abstractorganization_id = o.abstractorganization_id " +
						" where  cc.updatedAt between :dtbegin and :dtend and  cc.status = :status and  cc.worker_id = :userId ")
		.setParameter("userId", user.getId()).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
		.setParameter("status", status.toString())
		.getSingleResult()).longValue();
	}
		
	@Override
	public Long getCountOrganizationWithUserAndDateAndRsBranchUnique(User user, Date dtbegin, Date dtend, StatusType status, Long branchId) {
		// Distinct counterpart of the branch-filtered count above; the branch comes from
		// abstractorganization.branch_id.
		return ((Number)getEntityManager().createNativeQuery(
				"select count(distinct o.id) " +
					" from  CallTask2 c " +
					" join CallTaskComment cc on c.id=cc.calltask_id " +
					" join organization o on c.abstractorganization_id = o.abstractorganization_id " +
					" join abstractorganization ao on ao.id = o.abstractorganization_id " +
					"where  cc.updatedAt between :dtbegin and :dtend and  cc.status = :status and  cc.worker_id = :userId and  ao.branch_id = :branchId")
			.setParameter("userId", user.getId()).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
			.setParameter("branchId", branchId).setParameter("status", status.toString())
				.getSingleResult()).longValue();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<AbstractOrganization> getOrganizationsWithUserAndDateAndStaus(User user, Date dtbegin, Date dtend, StatusType status) {
		// DISTINCT returns each abstract organization once, even when several comments on its task
		// match.
		return createQueryWithParams("select DISTINCT t.callTask.abstractOrganization from CallTaskComment t where t.worker = :user and t.updatedAt between :dtbegin and :dtend and t.status = :status ")
				.setParameter("user", user).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
				.setParameter("status", status).getResultList();
	}
	
	/**
	 * Also returns organizations of tasks currently assigned to the user, whatever the dates.
	 * Results are sorted by organization name.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<AbstractOrganization> getOrganizationsByPeriodWithUser(User user, Date dtbegin, Date dtend) {
		// The subquery gathers the tasks the user commented on in the period. The or-branch adds
		// the tasks currently assigned to the user, so a user with no comments in the range still
		// gets their current tasks.
		return createQueryWithParams("select ct.abstractOrganization from CallTask ct where  ct in " +
			"(select t.callTask from CallTaskComment t " +
			"	where " +
			"		t.worker = :user and " +
			"		t.updatedAt between :dtbegin and :dtend " + 
						" ) or ct.worker = :user order by ct.abstractOrganization.name")
						.setParameter("user", user).setParameter("dtbegin", dtbegin).setParameter("dtend", dtend)
						.getResultList();
	}

	/**
	 * Counts field changes by the audit's update date, not by the organization's own dates.
	 */
	@Override
	public Long getOrganizationChangesCount(FieldName fieldName, User user, Date begin, Date end) {
		// The user is matched on the audit's worker, and the period on the audit's dateUpdate.
		return ((Number) this.getEntityManager().createQuery(
			"select count(o.id) from OrganizationChanges o " +
				" where  o.fieldName = :fieldName and " +
				" o.audit.worker = :user and " +
				" o.audit.dateUpdate between :dtbegin and :dtend").
		setParameter("fieldName", fieldName).setParameter("user", user).setParameter("dtbegin", begin).setParameter("dtend", end).
		getSingleResult()).longValue();
	}

	@Override
	public Long getOrganizationChangesCountWithRsbranch(FieldName fieldName, User user, Date begin, Date end, Long branchId) {
		// The branch is reached through the audited organization's abstract organization.
		return ((Number) this.getEntityManager().createQuery(
			"select count(o.id) from OrganizationChanges o " +
				" where  o.fieldName = :fieldName and " +
				" o.audit.worker = :user and " +
				" o.audit.dateUpdate between :dtbegin and :dtend and " + 
				" o.audit.organization.abstractOrganization.rsBranch.id = :branchId").
		setParameter("fieldName", fieldName).setParameter("user", user).setParameter("dtbegin", begin).setParameter("dtend", end).
		setParameter("branchId", branchId).
		getSingleResult()).longValue();
	}

	/**
	 * Returns one organization per matching change, so an organization changed twice appears
	 * twice.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Organization> getOrganizationChages(FieldName fieldName, User user, Date begin, Date end) {
		// Uses the same filters as getOrganizationChangesCount, but returns the audited
		// organizations instead of a count.
		return this.getEntityManager().createQuery(
			"select  oc.audit.organization from OrganizationChanges oc " +
					" where  oc.fieldName = :fieldName and " +
							" oc.audit.worker = :user and " +
							" oc.audit.dateUpdate between :dtbegin and :dtend").
		setParameter("fieldName", fieldName).setParameter("user", user).setParameter("dtbegin", begin).setParameter("dtend", end).
		getResultList();
	}
		


}
