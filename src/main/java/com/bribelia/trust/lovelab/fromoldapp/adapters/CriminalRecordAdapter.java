/*
 * Feeds a ListView with one card per CriminalRecord, each card showing fixed heading labels beside
 * values read from the record. getView inflates each_background_proof only when no recycled row is
 * given. initializeHolder caches that row's TextViews in a RecordViewHolder, and populateListView
 * refills the values on every bind. Missing or unreachable data is shown as "N/A" or as empty text
 * instead of failing the row.
 */
package com.bribelia.trust.lovelab.fromoldapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.entity.CriminalRecord;
import com.bribelia.trust.lovelab.entity.PersonName;
import com.bribelia.trust.lovelab.utilities.StringUtils;

public class CriminalRecordAdapter extends BaseAdapter {
	
    /**
     * Positions map straight into this array; the constructor must receive a non-null array
     * because getCount reads its length.
     */
    private CriminalRecord[] arrayOfCrimes = new CriminalRecord[0];
	private LayoutInflater mInflater;
	private Context context;
	
	public CriminalRecordAdapter(Context context, CriminalRecord[] arrayOfCriminalRecord) {
		super();
		this.context = context;
		this.arrayOfCrimes = arrayOfCriminalRecord;
		mInflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Looks up every heading and value view once per inflated row, so rebinding skips
	 * findViewById.
	 */
	private void initializeHolder(RecordViewHolder holder, View convertView) {
		holder.headingName = (TextView) convertView.findViewById(R.id.heading_name);
		holder.headingCtd = (TextView) convertView.findViewById(R.id.heading_ctd);
		holder.headingDataSource = (TextView) convertView.findViewById(R.id.heading_data_source);
		holder.headingDob = (TextView) convertView.findViewById(R.id.heading_dob);
		holder.headingCounty = (TextView) convertView.findViewById(R.id.heading_county);
		holder.headingState = (TextView) convertView.findViewById(R.id.heading_state);
		holder.headingCaseNo = (TextView) convertView.findViewById(R.id.heading_case_no);
		holder.headingCaseFD = (TextView) convertView.findViewById(R.id.heading_case_fd);
		holder.headingOffense = (TextView) convertView.findViewById(R.id.heading_offense);
		holder.headingDisposition = (TextView) convertView.findViewById(R.id.heading_disposition);
		holder.headingDispositionDate = (TextView) convertView.findViewById(R.id.heading_disposition_date);
		holder.headingLevel = (TextView) convertView.findViewById(R.id.heading_level);
		holder.headingSOO = (TextView) convertView.findViewById(R.id.heading_soo);
		holder.headingUniqueId = (TextView) convertView.findViewById(R.id.heading_unique_id);
		
		holder.valueName = (TextView) convertView.findViewById(R.id.value_name);
		holder.valueCtd = (TextView) convertView.findViewById(R.id.value_ctd);
		holder.valueDataSource = (TextView) convertView.findViewById(R.id.value_datasource);
		holder.valueDob = (TextView) convertView.findViewById(R.id.value_dob);
		holder.valueCounty = (TextView) convertView.findViewById(R.id.value_county);
		holder.valueState = (TextView) convertView.findViewById(R.id.value_state);
		holder.valueCaseNo = (TextView) convertView.findViewById(R.id.value_case_no);
		holder.valueCaseFD = (TextView) convertView.findViewById(R.id.value_case_fd);
		holder.valueOffense = (TextView) convertView.findViewById(R.id.value_offense);
		holder.valueDisposition = (TextView) convertView.findViewById(R.id.value_disposition);
		holder.valueDispositionDate = (TextView) convertView.findViewById(R.id.value_disposition_date);
		holder.valueLevel = (TextView) convertView.findViewById(R.id.value_level);
		holder.valueSOO = (TextView) convertView.findViewById(R.id.value_soo);
		holder.valueUniqueId = (TextView) convertView.findViewById(R.id.value_unique_id);
	}
	
	private void populateListView(RecordViewHolder holder, CriminalRecord cRecord) {
		
		// A null record is replaced by an empty one, so lookups outside the try blocks, such as
		// getName and getDataSource, do not throw.
		if (cRecord == null) {
			cRecord = new CriminalRecord();
		}
		
		holder.headingName.setText("Name");
		// Only the first name is shown; a missing PersonName or blank first name gives empty text
		// rather than "N/A".
		String name = null;
		PersonName personName = cRecord.getName();
		if (personName != null) {
			name = personName.getFirst();
		}
		if (StringUtils.isNullOrEmpty(name)) {
			name = "";
		}
		holder.valueName.setText(name);
		
		holder.headingCtd.setText("Case Type Description");
		// Null or empty values become "N/A".
		String caseType = cRecord.getCaseTypeDescription();
		if (StringUtils.isNullOrEmpty(caseType)) {
			caseType = "N/A";
		}
		if(caseType!=null){
			holder.valueCtd.setText(caseType);
		}else{
			holder.valueCtd.setText("N/A");
		}
		
		
		holder.headingDataSource.setText("Data Source");
		String dataSource = cRecord.getDataSource();
		if (StringUtils.isNullOrEmpty(dataSource)) {
			dataSource = "N/A";
		}
		holder.valueDataSource.setText(dataSource);
		
		holder.headingDob.setText("Date of Birth");
		// Any exception in the chain, such as a null DOB, shows "N/A". The parts are joined raw as
		// month/day/year, e.g. 3 and 5 give "3/5/" plus the year, with no zero padding.
		try {
			holder.valueDob.setText(cRecord.getDOB().getMonth() + "/"+ cRecord.getDOB().getDay() + "/" + cRecord.getDOB().getYear());
		} catch (Exception e) {
			holder.valueDob.setText("N/A");
		}
		
		holder.headingCounty.setText("County");
		// These try blocks only catch exceptions thrown while reading; a getter that returns null
		// without throwing still reaches setText.
		try {
			holder.valueCounty.setText(cRecord.getCountyOfOrigin());
		} catch (Exception e) {
			holder.valueCounty.setText("N/A");
		}
		
		holder.headingState.setText("State");
		try {
			// A null address throws here, and the state falls back to "N/A".
			holder.valueState.setText(cRecord.getAddress().getState());
		} catch (Exception e) {
			holder.valueState.setText("N/A");
		}
		
		holder.headingCaseNo.setText("Case Number");
		try {
			holder.valueCaseNo.setText(cRecord.getCaseNumber());
		} catch (Exception e) {
			holder.valueCaseNo.setText("N/A");
		}
		
		holder.headingCaseFD.setText("Case Filing Date");
		try {
			holder.valueCaseFD.setText(cRecord.getCaseFilingDate().getMonth() + "/" + cRecord.getCaseFilingDate().getDay() + "/" + cRecord.getCaseFilingDate().getYear());
		} catch (Exception e) {
			holder.valueCaseFD.setText("N/A");
		}
		
		holder.headingOffense.setText("Offense");
		try {
            // Only the court of the first offense is read; an empty offense array throws
            // ArrayIndexOutOfBoundsException and shows "N/A".
            String offenses[] = cRecord.getOffenses().getOffense()[0].getCourt().getOffense();
            String offensesText = "";
            // Joins with a trailing space, e.g. {"A", "B"} gives "A B "; a null entry appears as
            // "null".
            for(String offense : offenses) {
                offensesText += offense + " ";
            }

			holder.valueOffense.setText(offensesText);
		} catch (Exception e) {
			holder.valueOffense.setText("N/A");
		}
		
		holder.headingDisposition.setText("Disposition");
		try {
			// Disposition, its date and the level all come from that same first offense's court.
			holder.valueDisposition.setText(cRecord.getOffenses().getOffense()[0].getCourt().getDisposition());
		} catch (Exception e) {
			holder.valueDisposition.setText("N/A");
		}
		
		holder.headingDispositionDate.setText("DispositionDate");
		try {
			holder.valueDispositionDate.setText(cRecord.getOffenses().getOffense()[0].getCourt().getDispositionDate().getMonth() + "/" + cRecord.getOffenses().getOffense()[0].getCourt().getDispositionDate().getDay() + "/"+ cRecord.getOffenses().getOffense()[0].getCourt().getDispositionDate().getYear());
		} catch (Exception e) {
			holder.valueDispositionDate.setText("N/A");
		}
		
		holder.headingLevel.setText("Level");
		try {
			holder.valueLevel.setText(cRecord.getOffenses().getOffense()[0].getCourt().getLevel());
		} catch (Exception e) {
			holder.valueLevel.setText("N/A");
		}
		
		holder.headingSOO.setText("State Of Origin");
		try {
			holder.valueSOO.setText(cRecord.getStateOfOrigin());
		} catch (Exception e) {
			holder.valueSOO.setText("N/A");
		}
	}
	
	@Override
	public int getCount() {
		return arrayOfCrimes.length;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check here; the ListView only asks for positions below getCount.
		return arrayOfCrimes[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RecordViewHolder holder;
		// A null convertView means no recycled row, so one is inflated, its holder is built and
		// stored as its tag; otherwise the tagged holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.each_background_proof, null);
			holder = new RecordViewHolder();
			initializeHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (RecordViewHolder) convertView.getTag();
		}
		
		// Values are rewritten on each bind, so the fields filled there do not carry over from the
		// row's previous record.
		populateListView(holder, arrayOfCrimes[position]);
		
		return convertView;
	}
	
	/**
	 * Holds one row's heading and value views, kept in the row's tag.
	 */
	static class RecordViewHolder {
		TextView headingName;
		TextView valueName;
		TextView headingCounty;
		TextView valueCounty;
		TextView headingCaseFD;
		TextView valueCaseFD;
		TextView headingCaseNo;
		TextView valueCaseNo;
		TextView headingState;
		TextView valueState;
		TextView headingDob;
		TextView valueDob;
		TextView headingCtd;
		TextView valueCtd;
		TextView headingDataSource;
		TextView valueDataSource;
		TextView headingSOO;
		TextView valueSOO;
		TextView headingOffense;
		TextView valueOffense;
		TextView headingDisposition;
		TextView valueDisposition;
		TextView headingDispositionDate;
		TextView valueDispositionDate;
		TextView headingLevel;
		TextView valueLevel;
		TextView headingUniqueId;
		TextView valueUniqueId;
	}
	
}
