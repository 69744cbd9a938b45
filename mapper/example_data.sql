-- Example data for the mapper's example mappings: a lab concept with two observations, the
-- target concept they map to, and two medication observations holding drug names.
INSERT INTO i2b2demodata.concept_dimension (concept_cd, concept_path, name_char)
VALUES ('LAB:GLU', '\Lab\Glucose\', 'Glucose'),
       ('MAP:GLU', '\Mapped\Glucose\', 'Glucose (mapped)');
INSERT INTO i2b2demodata.observation_fact (observation_fact_id, encounter_num, patient_num,
    concept_cd, concept_path, provider_id, start_date, modifier_cd, valtype_cd, tval_char,
    nval_num, units_cd, upload_id)
VALUES (1, 10, 100, 'LAB:GLU', '\Lab\Glucose\', 'P1', DATE '2024-01-05', '@', 'N', 'E', 5.5, 'mmol/L', 1),
       (2, 11, 101, 'LAB:GLU', '\Lab\Glucose\', 'P1', DATE '2024-01-06', '@', 'N', 'E', 7.25, 'mmol/L', 1),
       (3, 12, 100, 'MED:1', '\Medications\Home\', 'P2', DATE '2024-02-01', '@', 'T', 'Aspirin 325 MG Oral Tablet', NULL, NULL, 1),
       (4, 13, 101, 'MED:2', '\Medications\Ward\', 'P2', DATE '2024-02-02', '@', 'T', 'Advil', NULL, NULL, 1);
