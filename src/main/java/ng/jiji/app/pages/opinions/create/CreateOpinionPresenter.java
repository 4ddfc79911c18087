package ng.jiji.app.pages.opinions.create;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.api.PageRequest;
import ng.jiji.app.common.page.form.presenter.BaseFormPresenter;
import ng.jiji.app.common.page.form.view.IBaseFormView;
import ng.jiji.app.fields.DefaultFilterFieldsFactory;
import ng.jiji.app.pages.opinions.base.OpinionsModel;
import ng.jiji.bl_entities.opinion.OpinionTypesResponse;
import ng.jiji.fields.delegates.IFormFieldPickerDelegate;
import ng.jiji.fields.fields.BaseFormField;
import ng.jiji.fields.fields.BaseFormFieldFactory;
import ng.jiji.fields.fields.IFormFieldFactory;
import ng.jiji.fields.fields.MapSnapshotStream;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.utils.json.IMap;
import ng.jiji.utils.json.JSON;

import org.json.JSONObject;

/**
 * An id of -1 means unset. saveState() and post() treat only positive ids as present.
 */
class CreateOpinionPresenter extends BaseFormPresenter<CreateOpinionPresenter.IView>
		implements IFormFieldPickerDelegate {

	private int opinionUserId = -1;
	private int editOpinionId = -1;
	private int opinionAdvertId = -1;

	private JSONObject opinionFieldValues;
	private List<BaseFormField<?>> fields = new ArrayList<>();

	private final OpinionsModel model = new OpinionsModel(
			JijiApp.app().getApiService());

	/**
	 * user_rating becomes a radio field and single_select becomes a select field that uses this
	 * presenter as its picker delegate, so picks reach the view's openFieldValuePicker(). Any
	 * other input type yields null here.
	 */
	private final IFormFieldFactory fieldFactory = new DefaultFilterFieldsFactory()
			.withPickerFields(this)
			.withSingletonFields(fieldParams -> {
				switch(fieldParams.getInputType()) {
					case "user_rating":
						return BaseFormFieldFactory.createRadioFieldWithStaticValues(fieldParams,
								fieldParams.getValueList());

					case "single_select":
						return BaseFormFieldFactory.createSelectFieldWithStaticValues(fieldParams,
								fieldParams.getValueList(), CreateOpinionPresenter.this);

					default:
						return null;
				}
			});

	@Override
	protected Stream<BaseFormField<?>> getFieldsStream() {
		return Stream.of(fields);
	}

	CreateOpinionPresenter(IView view) {
		super(view);
	}
	
	public void setInitialData(PageRequest request) {
		if(request.getData() != null
				&& !request.getData().isEmpty()) {
			// The first data item is taken as the saved field values. An empty JSONObject replaces
			// a missing one, so later reads never see null.
			opinionFieldValues = (JSONObject) request.getData().get(0);
		}
		if(opinionFieldValues == null) {
			opinionFieldValues = new JSONObject();
		}

		if(request.getParams() != null) {
			// Missing params or keys leave the ids at -1.
			editOpinionId = request.getParams().optInt("opinion_id", -1);
			opinionAdvertId = request.getParams().optInt("advert_id", -1);
		}
		opinionUserId = request.getId();
	}

	void saveState(PageRequest request) {
		request.setId(opinionUserId);
		new MapSnapshotStream(JSON.wrap(opinionFieldValues)).writeList(fields);
		request.setData(opinionFieldValues);
		// Params are replaced only when at least one id is positive. Otherwise the request keeps
		// whatever params it had.
		if(editOpinionId > 0 || opinionAdvertId > 0) {
			JSONObject params = new JSONObject();
			try {
				if(editOpinionId > 0) {
					params.put("opinion_id", editOpinionId);
				}
				if(opinionAdvertId > 0) {
					params.put("advert_id", opinionAdvertId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			request.setParams(params);
		}
	}
	
	public void present() {
		model.loadOpinionFields(response -> {
			// A null response, null result or empty field list leaves the current fields untouched
			// and shows nothing.
			if(response == null) {
				return;
			}

			OpinionTypesResponse data = (OpinionTypesResponse) response.getResult();
			if(data == null) {
				return;
			}

			List fieldsAttrs = data.getOpinions();
			if(fieldsAttrs == null || fieldsAttrs.isEmpty()) {
				return;
			}

			fields.clear();
			fields.addAll(fieldFactory.createFieldsList(fieldsAttrs));

			// Fields are rebuilt first and then filled from the saved values, so entered data
			// survives a rebuild.
			IMap snapshot = JSON.wrap(opinionFieldValues);
			MapSnapshotStream snapshotStream = new MapSnapshotStream(snapshot);
			snapshotStream.readList(fields);

			if(view != null && !view.isFinishing()) {
				view.showFields(fields);
			}
		});
	}


	public void post() {
		// Nothing is sent until fields have loaded and every field validates.
		if(fields.isEmpty()) {
			return;
		}

		if(!validateFields()) {
			return;
		}

		// Values go into a fresh object, not into opinionFieldValues.
		JSONObject opinionData = new JSONObject();

		IMap xml = JSON.wrap(opinionData);
		MapSnapshotStream snapshot = new MapSnapshotStream(xml);
		snapshot.writeList(fields);

		view.showLoadingState(true);

		OnFinish callback = (data, status) -> {
			if(isFinishing()) {
				return;
			}
			view.showLoadingState(false);

			// A true result means the view has already handled the error.
			if(view.handleError(status, data)) {
				return;
			}
			
			String opinionStatus = data.optString("status", "");
			if(opinionStatus.equals("ok")) {
				view.showSuccessDialogAndClose();

			} else {
				try {
					// If result.text is missing, the exception is only logged and no message is
					// shown.
					String error = data.getJSONObject("result").getString("text");
					view.showInstantMessage(1000, error);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// A positive editOpinionId edits that opinion. Otherwise a new one is created for
		// opinionUserId.
		if(editOpinionId > 0) {
			model.editOpinion(editOpinionId, opinionAdvertId, opinionData, callback);

		} else {
			model.createOpinion(opinionUserId, opinionAdvertId, opinionData, callback);
		}
	}

	private boolean validateFields() {
		if(fields.isEmpty()) {
			return false;
		}
		// The filter does not short-circuit, so validateValue() runs on every field, not just up
		// to the first failure.
		List<BaseFormField<?>> errors = getFieldsStream()
				.filter(field -> !field.validateValue())
				.toList();
		return errors.isEmpty();
	}

	@Override
	public void openFieldValuePicker(BaseFormField<?> field) {
		view.openFieldValuePicker(field);
	}

	@SuppressWarnings("WeakerAccess")
	interface IView extends IBaseFormView {

		void showFields(List<BaseFormField<?>> fields);

		void showLoadingState(boolean loading);

		void showSuccessDialogAndClose();

	}
}
